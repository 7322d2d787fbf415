/*
 * Makes a chosen college and major the current project for LoginActivity and
 * SelectEduProjectActivity. chooseProject stores the project values and the routing domain, then
 * asks the view model for a token. The token observer turns the token header back on and requests
 * the student info. The info observer opens MainActivity. Constants.needToken is the state shared
 * with RetrofitClient along this chain.
 */
package com.app.yitong.ui

import com.app.yitong.app.Constants
import com.app.yitong.data.db.CollegeEntity
import com.app.yitong.data.db.MajorEntity
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.WelcomeViewModel
import com.blankj.utilcode.util.ActivityUtils
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * Makes a college and major the current project as WelcomeActivity does for a single one: the ext
 * values and the "apiDomain" domain, then the token, the info and MainActivity.
 */
abstract class BaseProjectActivity<VM : WelcomeViewModel> : BaseVMActivity<VM>() {

    /**
     * The domain must be registered before getToken runs, or the token call would not reach the
     * college's server.
     */
    protected fun chooseProject(college: CollegeEntity, major: MajorEntity) {
        // The project values are stored before the token arrives, so they stay set even if the
        // token request fails.
        apiDomain = college.apiDomain.orEmpty()
        orgName = college.orgName.orEmpty()
        majorLevel = major.majorLevel.orEmpty()
        majorName = major.majorName.orEmpty()
        h5Url = major.h5Url.orEmpty()
        // A pick ends the choosing state that LoginActivity sets when there are several options.
        majorStatus = false
        RetrofitUrlManager.getInstance().putDomain("apiDomain", college.apiDomain)
        Constants.needToken = false
        mViewModel.getToken(college.userId, major.studentEnrollId)
    }

    /**
     * BaseVMActivity binds these observers before initView, so no status emitted by a later
     * request is missed.
     */
    override fun startObserve() {
        mViewModel.mTokenStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在加载中") else dismissProgressDialog()
            if (it.showEnd) {
                // The header is turned back on only once the token request has ended, so getInfo
                // and later calls send the stored token.
                Constants.needToken = true
                mViewModel.getInfo()
            }
            // The header is restored on failure too. Otherwise later calls would go out without a
            // token.
            if (it.showError != null || it.errorCode != null) {
                Constants.needToken = true
            }
            it.showError?.let { error -> showToast(error) }
            // A 401 from either request ends the session through LogoutUtils.
            if (it.errorCode == 401) LogoutUtils.logOut()
        }
        mViewModel.mInfoStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在加载中") else dismissProgressDialog()
            if (it.showEnd) {
                // MainActivity opens only after the info loads. finish drops the chooser or
                // sign-in screen from the back stack.
                ActivityUtils.startActivity(MainActivity::class.java)
                finish()
            }
            it.showError?.let { error -> showToast(error) }
            if (it.errorCode == 401) LogoutUtils.logOut()
        }
    }
}
