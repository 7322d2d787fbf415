package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.net.RetrofitClient
import com.app.yitong.ext.token
import com.app.yitong.ext.userInfo
import com.google.gson.JsonObject

/** Fetches the token of the chosen enrolment, then the student's info with it. */
open class WelcomeViewModel : BaseViewModel() {

    val mTokenStatus = MutableLiveData<BaseUiModel<String>>()
    val mInfoStatus = MutableLiveData<BaseUiModel<JsonObject>>()

    fun getToken(userId: String?, studentEnrollId: String?) =
        request(RetrofitClient.api.getToken(userId, studentEnrollId), mTokenStatus) { token = it.orEmpty() }

    fun getInfo() = request(RetrofitClient.api.getInfo(), mInfoStatus) { userInfo = it.toString() }
}
