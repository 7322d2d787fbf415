package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.app.Constants
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.CollegeEntity
import com.app.yitong.data.db.UserCase
import com.app.yitong.data.net.RetrofitClient
import com.app.yitong.ext.loginState
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils

/** Signs in with the password encrypted by Constants.key and stores the user's colleges. */
class LoginViewModel : WelcomeViewModel() {

    val mLoginStatus = MutableLiveData<BaseUiModel<List<CollegeEntity>>>()

    fun login(account: String, password: String) {
        val encrypted = EncryptUtils.encryptRSA2Base64(
            password.toByteArray(), EncodeUtils.base64Decode(Constants.key), 1024, "RSA/ECB/PKCS1Padding"
        )
        request(RetrofitClient.api.login(account, String(encrypted)), mLoginStatus) {
            UserCase().saveUserCollegeList(CollegeConverter().objectToString(it))
            loginState = true
        }
    }
}
