/*
 * Builds a course web page address from the fragment's arguments and the clicked act, and reloads
 * it whenever refresh_act is posted. Subclasses supply only pageUrl. withCourse must set the
 * arguments before the view is created, because url() reads them.
 */
package com.app.yitong.ui.fragment

import android.os.Bundle
import android.view.View
import com.app.yitong.app.Constants
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * A course page for the current act (Constants.clickAct once an act is clicked, else the act the
 * course opened with), reloaded on "refresh_act".
 */
abstract class CourseWebFragment : BaseWebFragment() {

    /**
     * The page address without its query, which url() appends.
     */
    abstract val pageUrl: String

    /**
     * With pageUrl "P", ids "t1" and "s1" and act "a1", the result is
     * "P?termCourseId=t1&studentChooseId=s1&actId=a1". A null id is written as the text "null".
     * requireArguments throws when withCourse was not called.
     */
    override fun url(): String {
        val args = requireArguments()
        return pageUrl + "?termCourseId=" + args.getString("TermCourseId") +
            "&studentChooseId=" + args.getString("StudentChooseId") +
            "&actId=" + (Constants.clickAct ?: args.getString("ActId"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each event recomputes url(), so a new Constants.clickAct takes effect. Observing with
        // viewLifecycleOwner stops this when the view is destroyed.
        LiveEventBus.get(Constants.refresh_act, Boolean::class.java).observe(viewLifecycleOwner) {
            webView.loadUrl(url())
        }
    }

    companion object {
        /**
         * Works on any subclass and returns it typed, so newInstance can chain it.
         */
        fun <T : CourseWebFragment> T.withCourse(termCourseId: String?, studentChooseId: String?, actId: String?): T {
            arguments = Bundle().apply {
                putString("TermCourseId", termCourseId)
                putString("StudentChooseId", studentChooseId)
                putString("ActId", actId)
            }
            return this
        }
    }
}

class CourseCommentFragment : CourseWebFragment() {
    /**
     * Only the page address differs between the comment and note tabs.
     */
    override val pageUrl = Constants.Course_Comment_Url

    companion object {
        fun newInstance(termCourseId: String?, studentChooseId: String?, actId: String?) =
            CourseCommentFragment().withCourse(termCourseId, studentChooseId, actId)
    }
}

class CourseNoteFragment : CourseWebFragment() {
    override val pageUrl = Constants.Course_Note_Url

    companion object {
        fun newInstance(termCourseId: String?, studentChooseId: String?, actId: String?) =
            CourseNoteFragment().withCourse(termCourseId, studentChooseId, actId)
    }
}
