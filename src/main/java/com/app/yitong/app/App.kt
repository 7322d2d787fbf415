/*
 * Sets up the app-wide libraries once per process and registers the screens' view models with
 * Koin. The setup runs in order in onCreate, before any activity starts, so later code can rely on
 * it.
 */
package com.app.yitong.app

import android.app.Application
import com.app.yitong.vm.CourseCatalogueViewModel
import com.app.yitong.vm.CourseDetailViewModel
import com.app.yitong.vm.LearnDownLoadViewModel
import com.app.yitong.vm.LoginViewModel
import com.app.yitong.vm.MainViewModel
import com.app.yitong.vm.ReadingViewModel
import com.app.yitong.vm.WelcomeViewModel
import com.blankj.utilcode.util.Utils
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {

    /**
     * Each viewModel entry builds a new view model with no arguments. The screens get them through
     * Koin's getViewModel.
     */
    private val appModule = module {
        viewModel { WelcomeViewModel() }
        viewModel { LoginViewModel() }
        viewModel { MainViewModel() }
        viewModel { CourseDetailViewModel() }
        viewModel { CourseCatalogueViewModel() }
        viewModel { LearnDownLoadViewModel() }
        viewModel { ReadingViewModel() }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first because RetrofitClient and UserCase's database helper reach the app through
        // Utils.getApp().
        Utils.init(this)
        // Must run before UpdateDialog calls MMKV.defaultMMKV().
        MMKV.initialize(this)
        // Must run before UpdateDialog starts downloads through FileDownloader.getImpl().
        FileDownloader.setup(this)
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
