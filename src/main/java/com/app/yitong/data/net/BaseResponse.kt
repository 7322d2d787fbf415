package com.app.yitong.data.net

/** The server's answer: code 200 with data, or another code with its message. */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)
