package com.app.yitong.ui.base

import androidx.lifecycle.ViewModel

/**
 * A BaseActivity with a view model: initVM makes it and startObserve binds its LiveData before
 * initView runs.
 */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initBeforeView() {
        mViewModel = initVM()
        startObserve()
    }
}
