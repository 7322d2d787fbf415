/*
 * Each of the four tabs is a BaseWebFragment whose url() picks its page from Constants.
 */
package com.app.yitong.ui.fragment

import com.app.yitong.app.Constants
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.token

/** The four tabs of MainActivity. */
class HomeLearnFragment : BaseWebFragment() {
    override fun url() = Constants.Home_Learn_Url
}

class HomeLiveFragment : BaseWebFragment() {
    override fun url() = Constants.Home_Live_Url
}

class HomeExamFragment : BaseWebFragment() {
    /**
     * Joins the stored h5Url, the exam path and the token, as they are when the view is created.
     */
    override fun url() = h5Url + Constants.Home_Exam_Url + token
}

class HomeMeFragment : BaseWebFragment() {
    override fun url() = Constants.Home_Me_Url
}
