package com.app.yitong.util

import java.text.DecimalFormat

object FileSizeUtils {
    /** A readable size: 512 -> "512B", 1536 -> "1.5KB", 3 * 1024 * 1024 -> "3MB". */
    fun getNetFileSizeDescription(size: Long): String {
        val format = DecimalFormat("#.##")
        return when {
            size >= GB -> format.format(size.toDouble() / GB) + "GB"
            size >= MB -> format.format(size.toDouble() / MB) + "MB"
            size >= KB -> format.format(size.toDouble() / KB) + "KB"
            else -> "${size}B"
        }
    }

    private const val KB = 1024L
    private const val MB = KB * 1024
    private const val GB = MB * 1024
}
