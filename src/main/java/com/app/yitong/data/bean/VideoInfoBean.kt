/*
 * Carries one video's URL, timing, progress, score and title fields, with no behaviour.
 */
package com.app.yitong.data.bean

data class VideoInfoBean(

    val videoUrl: String?,

    val mustTime: Int,

    val videoTime: Int,

    val actPoint: String,

    val progress: String?,

    val score: String,

    val videoTitleUrl: String?,

    val videoTitleState: Int

    )
