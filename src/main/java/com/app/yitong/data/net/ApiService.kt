/*
 * Declares the app's HTTP calls as Retrofit Call objects, each with its data wrapped in
 * BaseResponse. Calls marked with the DOMAIN header are routed by RetrofitUrlManager (set up in
 * RetrofitClient) to the address stored under "apiDomain", which BaseProjectActivity sets when a
 * project is chosen. login and getUpdate carry no such header and use the base address.
 */
package com.app.yitong.data.net

import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.bean.ReadingBean
import com.app.yitong.data.bean.UpdateBean
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.db.CollegeEntity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** Sign-in and the update check go to the base address, the rest to the college's apiDomain. */
interface ApiService {

    /**
     * Sends account and password as form fields. The data is the user's colleges, each with its
     * majors.
     */
    @FormUrlEncoded
    @POST("app/login")
    fun login(@Field("account") account: String, @Field("password") password: String): Call<BaseResponse<List<CollegeEntity>>>

    @GET("app/version")
    fun getUpdate(): Call<BaseResponse<UpdateBean>>

    /**
     * BaseProjectActivity sends this with needToken off, so no stale token header from an earlier
     * project rides along.
     */
    @Headers(DOMAIN)
    @GET("app/token")
    fun getToken(@Query("userId") userId: String?, @Query("studentEnrollId") studentEnrollId: String?): Call<BaseResponse<String>>

    @Headers(DOMAIN)
    @GET("app/student/info")
    fun getInfo(): Call<BaseResponse<JsonObject>>

    @Headers(DOMAIN)
    @GET("app/course/catalogue")
    fun getChapterActList(@Query("termCourseId") termCourseId: String?, @Query("studentChooseId") studentChooseId: String?): Call<BaseResponse<List<ChapterBean>>>

    @Headers(DOMAIN)
    @GET("app/act/video")
    fun getVideoActInfo(@Query("actId") actId: String?, @Query("studentChooseId") studentChooseId: String?): Call<BaseResponse<VideoInfoBean>>

    /**
     * Sends both times as plain integers in the form body.
     */
    @Headers(DOMAIN)
    @FormUrlEncoded
    @POST("app/act/video/progress")
    fun saveVideoProgress(
        @Field("actId") actId: String?, @Field("studentChooseId") studentChooseId: String?,
        @Field("videoTime") videoTime: Int, @Field("totalTime") totalTime: Int
    ): Call<BaseResponse<Any>>

    @Headers(DOMAIN)
    @GET("app/act/reading")
    fun getReading(@Query("actId") actId: String?, @Query("studentChooseId") studentChooseId: String?): Call<BaseResponse<ReadingBean>>

    companion object {
        // The header value names the key "apiDomain" that BaseProjectActivity passes to putDomain.
        // Changing one without the other leaves these calls without a matching domain.
        const val DOMAIN = "Domain-Name: apiDomain"
    }
}
