package com.app.yitong.data.bean

/** The reading content of an act of type 2. */
data class ReadingBean(val actId: String?, val actName: String?, val content: String?)
