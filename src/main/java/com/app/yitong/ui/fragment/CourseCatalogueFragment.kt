/*
 * Lists a course's chapters and activities, loaded through CourseCatalogueViewModel with the term
 * course and student choose ids taken from the fragment arguments. An activity becomes selected in
 * three ways: a tap, a video_next event, or the ActId argument once the first list arrives. Each
 * of these marks it learning in the adapter, stores it in lateActId and the global
 * Constants.clickAct, and posts its ActInfo on act_click. Taps and video_next also post
 * refresh_act. A refresh_catalogue event reloads the list and then restores the highlight from
 * lateActId.
 */
package com.app.yitong.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.CourseActBean
import com.app.yitong.data.bean.body.ActInfo
import com.app.yitong.ui.adapter.CourseCatalogueAdapter
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.util.DoubleClickUtil
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.CourseCatalogueViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import ezy.ui.layout.LoadingLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * @describe 课程目录
 */
class CourseCatalogueFragment : BaseVMFragment<CourseCatalogueViewModel>() {
    companion object {
        /**
         * The bundle keys here must match the keys read back below. A null id is stored as null
         * and read back as null.
         */
        fun newInstance(termCourseId: String?, studentChooseId: String?, actId: String?): CourseCatalogueFragment {

            val fragment = CourseCatalogueFragment()
            val bundle = Bundle()
            bundle.putString("TermCourseId", termCourseId)
            bundle.putString("StudentChooseId", studentChooseId)
            bundle.putString("ActId", actId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The lazy read happens on first use, so arguments are only touched after creation;
     * requireArguments throws if the fragment was built without a bundle.
     */
    private val mTermCourseId by lazy { requireArguments().getString("TermCourseId") }
    private val mStudentChooseId by lazy { requireArguments().getString("StudentChooseId") }
    /**
     * Holds the activity to open on the first successful load. startObserve clears it after use,
     * so later reloads never jump to it or post it again.
     */
    private var mActId: String? = null

    /** 刷新后恢复当前学习位置的标志位 */
    private var isRefresh = false
    /**
     * Holds the last selected activity id, which is reapplied after a refresh_catalogue reload
     * rebuilds the list.
     */
    private var lateActId: String? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_course_catalogue
    }

    override fun initVM(): CourseCatalogueViewModel {
        return getViewModel()
    }

    private val mAdapter: CourseCatalogueAdapter by lazy { CourseCatalogueAdapter() }

    override fun initView() {
        mActId = requireArguments().getString("ActId")

        val loadingLayout = requireView().findViewById<LoadingLayout>(R.id.loading)
        loadingLayout.setErrorText("服务器好像出了点问题，请稍后再试")
        loadingLayout.setRetryText("加载失败，请点我重试")
        // Retry sends the same request again, and the result arrives through mCatalogueStatus.
        loadingLayout.setRetryListener {
            initData()
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            if (DoubleClickUtil.isFastClick()) {
                // A tap on a row that is neither ActBean nor CourseActBean does nothing.
                when (val item = mAdapter.getItem(position)) {
                    is ActBean -> {
                        // ActBean rows with actType 5 cannot be selected: no highlight, no state
                        // change and no events.
                        if (item.actType != 5) {
                            lateActId = item.actId
                            mAdapter.setLearning(item.actId)

                            LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                            Constants.clickAct = item.actId

                            // refresh_act is posted after act_click and after clickAct is updated,
                            // so listeners already see the new activity.
                            LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                        }
                    }

                    is CourseActBean -> {
                        lateActId = item.actId
                        mAdapter.setLearning(item.actId)
                        LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                        Constants.clickAct = item.actId
                        LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java).observe(this, Observer {
            isRefresh = true
            initData()
        })

        LiveEventBus.get(Constants.video_next, Boolean::class.java).observe(this, Observer {
            // getLearning returns an adapter position, and the next row is simply the one after
            // it. With 10 rows and row 9 learning, 9 < 9 is false, so the toast shows. If the next
            // row is an actType-5 ActBean or some other kind of row, nothing happens and no
            // further rows are searched.
            val curPosition = mAdapter.getLearning()
            if (curPosition < mAdapter.data.size - 1) {
                when (val item = mAdapter.getItem(curPosition + 1)) {
                    is ActBean -> {
                        if (item.actType != 5) {
                            lateActId = item.actId
                            mAdapter.setLearning(item.actId)

                            LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                            Constants.clickAct = item.actId

                            LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                        }
                    }

                    is CourseActBean -> {
                        lateActId = item.actId
                        mAdapter.setLearning(item.actId)
                        LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                        Constants.clickAct = item.actId
                        LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                    }
                }
            } else {
                showToast("已经是最后一个活动")
            }
        })
    }

    override fun initData() {
        mViewModel.getChapterActList(mTermCourseId, mStudentChooseId)
    }

    override fun startObserve() {
        mViewModel.mCatalogueStatus.observe(this, Observer {
            // A null success list is ignored, and an empty list shows the empty view.
            it.showSuccess.let { courseList ->
                if (courseList != null) {
                    if (courseList.isEmpty()) {
                        requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
                    } else {
                        // 默认都是展开的
                        courseList.forEach { chapter ->
                            chapter.isExpanded = true

                            val actBeanList = chapter.actList
                            if (actBeanList != null && actBeanList.isNotEmpty()) {
                                actBeanList.forEach { act ->
                                    act.isExpanded = true
                                }
                            }
                        }

                        mAdapter.setList(courseList)
                        requireView().findViewById<LoadingLayout>(R.id.loading).showContent()

                        // The highlight is restored only for reloads started by refresh_catalogue,
                        // and the flag is reset at once so ordinary reloads skip this step.
                        if (isRefresh) {
                            isRefresh = false
                            mAdapter.setLearning(lateActId)
                        }

                        if (!mActId.isNullOrEmpty()) {
                            lateActId = mActId
                            val position = mAdapter.setLearning(mActId)
                            val item = mAdapter.getItem(position)
                            // Scrolling leaves up to three rows above the selection. For example,
                            // position 10 scrolls to 7, while position 2 scrolls to 2.
                            var scrollPosition = position
                            if (position > 3) {
                                scrollPosition = position - 3
                            }
                            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager)?.scrollToPosition(scrollPosition)

                            // Unlike a tap, this initial selection posts only act_click and not
                            // refresh_act. For an actType-5 ActBean, neither clickAct nor
                            // act_click is set, even though the row is still highlighted.
                            when (item) {
                                is ActBean -> {
                                    if (item.actType != 5) {
                                        Constants.clickAct = item.actId
                                        LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                                    }
                                }

                                is CourseActBean -> {
                                    Constants.clickAct = item.actId
                                    LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo(item.actId, item.actName, item.actType))
                                }
                            }
                            mActId = null
                        }
                    }
                }
            }

            // An error message shows as a toast and switches the loading layout to its error view,
            // whose retry calls initData.
            it.showError?.let { err ->
                showToast(err)
                requireView().findViewById<LoadingLayout>(R.id.loading).showError()
            }

            // Error code 401 logs the user out. Any other code is ignored here.
            it.errorCode?.let { error ->
                // 401:权限 退出登录
                if (error == 401) LogoutUtils.logOut()
            }
        })
    }
}
