package com.app.yitong.util

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.yitong.ext.token
import com.app.yitong.ui.CourseDetailActivity
import com.app.yitong.ui.LearnDownLoadActivity
import com.app.yitong.ui.RecordPlayActivity
import com.blankj.utilcode.util.ActivityUtils

/** What the app's web pages call, as window.app: the token and the course, file and recording screens. */
class AppJsBridge {

    @JavascriptInterface
    fun getToken(): String = token

    @JavascriptInterface
    fun openCourse(termCourseId: String, actId: String, studentChooseId: String) =
        CourseDetailActivity.startActivity(ActivityUtils.getTopActivity(), termCourseId, actId, studentChooseId)

    @JavascriptInterface
    fun openFile(fileName: String, fileType: String, fileUrl: String) =
        LearnDownLoadActivity.startActivity(ActivityUtils.getTopActivity(), fileName, fileType, fileUrl)

    @JavascriptInterface
    fun openRecord(videoUrl: String?, title: String?) =
        RecordPlayActivity.startActivity(ActivityUtils.getTopActivity(), videoUrl, title)

    companion object {
        const val NAME = "app"
    }
}

/** Opens one of the app's pages in this WebView, with JavaScript and the bridge. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.loadAppPage(url: String) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    webViewClient = WebViewClient()
    addJavascriptInterface(AppJsBridge(), AppJsBridge.NAME)
    loadUrl(url)
}
