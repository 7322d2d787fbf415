package com.app.yitong.util

object DoubleClickUtil {
    private const val MIN_DELAY_TIME = 500
    private var lastClickTime = 0L

    /** True for a click to act on; false for a repeat within MIN_DELAY_TIME ms of the last one. */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_DELAY_TIME) return false
        lastClickTime = now
        return true
    }
}
