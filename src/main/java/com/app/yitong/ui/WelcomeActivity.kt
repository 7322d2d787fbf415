/*
 * Runs the launch flow: after the protocol step it waits three seconds, then sends a logged-out
 * user to login or restores the stored college and major and fetches a token and then user info
 * before opening MainActivity. Control goes from initPolicy or the protocol_refresh event to
 * goMain, then to WelcomeViewModel's getToken and getInfo, whose results return through the two
 * observers in startObserve. Constants.needToken is cleared before getToken and set again when the
 * token step ends or fails. An error, an empty stored college list or a 401 code leads to
 * LogoutUtils.logOut.
 */
package com.app.yitong.ui

import android.os.Bundle
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.UserCase
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.loginState
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.ProtocolDialog
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.WelcomeViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class WelcomeActivity : BaseVMActivity<WelcomeViewModel>() {
    /**
     * A finished token fetch here is what calls getInfo, chaining the two requests.
     */
    override fun startObserve() {
        mViewModel.mTokenStatus.observe(this){
            // Every emission either shows or hides the dialog, so a state without showLoading
            // hides it before the end and error branches run.
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            // 获取token结束
            if (it.showEnd) {
                dismissProgressDialog()
                // Set back to true after goMain cleared it just before getToken.
                Constants.needToken = true
                mViewModel.getInfo()
            }
            // 获取数据错误
            if (it.showError != null) {
                Constants.needToken = true
                dismissProgressDialog()
                showToast(it.showError.toString())
                LogoutUtils.logOut()
            }
            // A 401 code triggers logOut even when showError is null.
            it.errorCode?.let { code ->
                if (code == 401) {
                    LogoutUtils.logOut()
                }
            }
        }
        mViewModel.mInfoStatus.observe(this){
            if (it.showLoading) {
                showProgressDialog("正在加载中")
            } else {
                dismissProgressDialog()
            }
            // 获取信息结束
            if (it.showEnd) {
                dismissProgressDialog()
                // MainActivity opens when the info step ends, and this screen finishes so it is
                // left out of the back stack.
                ActivityUtils.startActivity(MainActivity::class.java)
                finish()
            }
            // 获取数据错误
            if (it.showError != null) {
                dismissProgressDialog()
                showToast(it.showError.toString())
                LogoutUtils.logOut()
            }
            it.errorCode?.let { code ->
                if (code == 401) {
                    LogoutUtils.logOut()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 不是任务栈根时直接关闭
        if (!isTaskRoot){
            finish()
            return
        }
        // 设置状态栏颜色
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true).init()

        initPolicy()
    }

    override fun initData() {
        // True continues into goMain, just as an already accepted policy does; false finishes this
        // activity.
        LiveEventBus.get(Constants.protocol_refresh, Boolean::class.java).observe(this) {
            if (it) {
                goMain()
            } else {
                finish()
            }
        }
    }

    private fun initPolicy() {
        // The Policy flag reads false when absent, so on a first launch the dialog is shown, and
        // it cannot be dismissed by tapping outside.
        val isRead = SPUtils.getInstance().getBoolean("Policy")
        if (!isRead) {
            ProtocolDialog()
                .cancelableOnTouchOutside(false)
                .showInActivity(this)
        } else
            goMain()
    }

    private fun goMain() {
        // Everything below runs on the UI thread after a 3000 ms delay, holding the welcome screen
        // for three seconds.
        ThreadUtils.runOnUiThreadDelayed({
            // A user who left during the delay is not sent on.
            if (isFinishing) return@runOnUiThreadDelayed
            if (loginState) {
                //跳转主页  判断一下对象
                UserCase().getUserCollegeList().observe(this) { userCollege ->
                    if (userCollege.isNullOrEmpty()) {
                        // An empty stored list leaves nothing to restore, so the user is logged
                        // out.
                        LogoutUtils.logOut()
                    } else {
                        val collegeList =
                            CollegeConverter().stringToObject(userCollege)
                        if (collegeList != null && collegeList.isNotEmpty()) {
                            //有多个学校
                            if (collegeList.size > 1) {
                                majorStatus = true
                                SelectEduProjectActivity.startActivity(this, 1)
                                finish()
                            } else {
                                val collegeEntity = collegeList[0]
                                val majorList = collegeEntity.majorList
                                //只有一个专业
                                if (majorList != null && majorList.size == 1) {
                                    val entity = majorList[0]
                                    if (!collegeEntity.apiDomain.isNullOrEmpty()) {
                                        apiDomain = collegeEntity.apiDomain
                                    }
                                    if (!collegeEntity.orgName.isNullOrEmpty()) {
                                        orgName = collegeEntity.orgName
                                    }
                                    if (!entity.majorLevel.isNullOrEmpty()) {
                                        majorLevel = entity.majorLevel
                                    }
                                    if (!entity.majorName.isNullOrEmpty()) {
                                        majorName = entity.majorName
                                    }
                                    if (!entity.h5Url.isNullOrEmpty()) {
                                        h5Url = entity.h5Url
                                    }
                                    majorStatus = false
                                    // The Retrofit domain key apiDomain is pointed at this
                                    // college's domain before getToken, so the token request goes
                                    // there.
                                    RetrofitUrlManager.getInstance()
                                        .putDomain("apiDomain", collegeEntity.apiDomain)
                                    Constants.needToken = false
                                    // Uses the college's userId and the major's studentEnrollId;
                                    // the result arrives in the mTokenStatus observer.
                                    mViewModel.getToken(collegeEntity.userId, entity.studentEnrollId)
                                } else {
                                    majorStatus = true
                                    SelectEduProjectActivity.startActivity(this, 1)
                                    finish()
                                }
                            }
                        } else {
                            LogoutUtils.logOut()
                        }
                    }
                }
            } else {
                ActivityUtils.startActivity(LoginActivity::class.java)
                finish()
            }
        }, 3000)
    }

    override fun initVM(): WelcomeViewModel = getViewModel()

    override fun setLayoutId(): Int = R.layout.activity_welcome
}
