package com.app.yitong.util

import android.content.Intent
import com.app.yitong.data.db.UserCase
import com.app.yitong.ext.loginState
import com.app.yitong.ext.token
import com.app.yitong.ext.userInfo
import com.app.yitong.ui.LoginActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

object LogoutUtils {
    /** Clears the signed-in state and the stored user, then opens LoginActivity on a cleared task. */
    fun logOut() {
        loginState = false
        token = ""
        userInfo = ""
        UserCase().clear()
        ActivityUtils.finishAllActivities()
        val intent = Intent(Utils.getApp(), LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        Utils.getApp().startActivity(intent)
    }
}
