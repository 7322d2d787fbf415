/*
 * Shows the address passed in the "Url" extra in a WebView prepared by loadAppPage, so the page
 * gets JavaScript and the app bridge. Callers use startActivity, which packs the address and
 * starts the screen.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.app.yitong.R
import com.app.yitong.ui.base.BaseActivity
import com.app.yitong.util.loadAppPage
import com.blankj.utilcode.util.ActivityUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/** A web page under a title bar whose back closes it. */
class CustomWebActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_custom_web

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == 2) finish()
        }
        // A missing "Url" extra loads an empty address instead of throwing.
        findViewById<WebView>(R.id.webView).loadAppPage(intent.getStringExtra("Url").orEmpty())
    }

    override fun initData() {
    }

    companion object {
        /**
         * Builds the intent from the given context and starts it through ActivityUtils.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, CustomWebActivity::class.java)
            intent.putExtra("Url", url)
            ActivityUtils.startActivity(intent)
        }
    }
}
