package com.app.yitong.data.bean

/** The latest app version on the server. */
data class UpdateBean(

    val versionNumber: Int,

    val versionName: String?,

    val content: String?,

    val downloadUrl: String?,

    )
