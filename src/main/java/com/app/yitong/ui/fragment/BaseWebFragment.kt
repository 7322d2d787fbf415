package com.app.yitong.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.app.yitong.R
import com.app.yitong.util.loadAppPage

/** A web page of the app in a WebView, with the app's JavaScript bridge. */
abstract class BaseWebFragment : Fragment(R.layout.fragment_web) {

    lateinit var webView: WebView

    abstract fun url(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webView)
        webView.loadAppPage(url())
    }
}
