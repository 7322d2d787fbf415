package com.app.yitong.ext

import com.app.yitong.R
import com.blankj.utilcode.util.Utils

/** The chosen college's domain, or the base address before one is chosen. */
fun getApiDomain(): String = apiDomain.ifEmpty { Utils.getApp().getString(R.string.api_base_url) }
