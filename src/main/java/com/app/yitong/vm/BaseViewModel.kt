package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.yitong.data.net.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs one request and reports it on status: loading, then success with the end, an error text,
 * or errorCode 401.
 */
open class BaseViewModel : ViewModel() {

    protected fun <T> request(call: Call<BaseResponse<T>>, status: MutableLiveData<BaseUiModel<T>>, onSuccess: (T?) -> Unit = {}) {
        status.value = BaseUiModel(showLoading = true)
        call.enqueue(object : Callback<BaseResponse<T>> {
            override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
                val body = response.body()
                status.value = when {
                    response.code() == 401 || body?.code == 401 -> BaseUiModel(errorCode = 401)
                    body == null -> BaseUiModel(showError = "服务器好像出了点问题，请稍后再试")
                    body.code != 200 -> BaseUiModel(showError = body.msg ?: "请求失败", errorCode = body.code)
                    else -> {
                        onSuccess(body.data)
                        BaseUiModel(showSuccess = body.data, showEnd = true)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
                status.value = BaseUiModel(showError = "网络连接失败，请检查网络")
            }
        })
    }
}
