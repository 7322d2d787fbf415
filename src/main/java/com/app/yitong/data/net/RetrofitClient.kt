package com.app.yitong.data.net

import androidx.core.content.ContextCompat
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ext.token
import com.blankj.utilcode.util.Utils
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for the app: its base address is the api_base_url setting; the stored token goes
 * out in the "token" header while Constants.needToken is true. Answers come on the main thread.
 */
object RetrofitClient {

    val client: OkHttpClient by lazy {
        RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            .addInterceptor { chain ->
                val request = chain.request()
                if (Constants.needToken && token.isNotEmpty()) {
                    chain.proceed(request.newBuilder().header("token", token).build())
                } else {
                    chain.proceed(request)
                }
            }
            .build()
    }

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(Utils.getApp().getString(R.string.api_base_url))
            .client(client)
            .callbackExecutor(ContextCompat.getMainExecutor(Utils.getApp()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
