package com.app.yitong.data.db

/** A college the user is enrolled in, with the majors of that enrolment. */
data class CollegeEntity(

    val userId: String,

    val orgName: String?,

    val apiDomain: String?,

    val majorList: List<MajorEntity>?,

    )

data class MajorEntity(

    val studentEnrollId: String,

    val majorName: String?,

    val majorLevel: String?,

    val h5Url: String?,

    )
