/*
 * Shows one course activity with a video player above a three-tab pager (catalogue, comments,
 * notes) and keeps the server's watch progress in step with playback. Tab fragments post
 * LiveEventBus events; the activity reacts by loading video info through the view model, saving
 * progress, or leaving the player for another activity. Progress saves are asynchronous, so the
 * intended next step is parked in flags (isBack, isNeedOtherAct, isGoOtherAct) and run when
 * mSaveStatus reports the save ended. A once-per-second task saves progress after every 60 ticks
 * spent playing the main video. When a title clip exists, it plays as an ad first and pauses all
 * saving and event handling.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.bean.body.ActInfo
import com.app.yitong.ext.getApiDomain
import com.app.yitong.ui.adapter.AppViewPagerAdapter
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.LearnUpdateDialog
import com.app.yitong.ui.fragment.CourseCatalogueFragment
import com.app.yitong.ui.fragment.CourseCommentFragment
import com.app.yitong.ui.fragment.CourseNoteFragment
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomVideoPlayer
import com.app.yitong.vm.CourseDetailViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.GSYSampleADVideoPlayer
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import java.util.concurrent.TimeUnit

class CourseDetailActivity : BaseVMActivity<CourseDetailViewModel>() {

    /**
     * Extras read lazily from the launching intent; the keys must match those written in
     * startActivity, and each is null when absent.
     */
    private val mTermCourseId: String? by lazy { intent.extras?.getString("TermCourseId") }
    private val mStudentChooseId: String? by lazy { intent.extras?.getString("StudentChooseId") }
    private val mActId: String? by lazy { intent.extras?.getString("ActId") }

    /**
     * Holds the three tab fragments in page order; the adapter and tab layout index into it.
     */
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * Set when the user asks to leave during a tracked video, so the next finished save calls
     * finish().
     */
    private var isBack = false
    /**
     * Initial tab index; it is never changed, so the first tab is selected.
     */
    private var tabIndex = 0

    /**
     * The act currently shown; its actId is what every progress save reports.
     */
    private var actInfo: ActInfo? = null
    private var orientationUtils: OrientationUtils? = null

    /**
     * True only while an unfinished main video is playing; it gates saving, the leave dialog, and
     * the save-before-switch path.
     */
    private var isNeedSave = false

    /**
     * Set when a video act was clicked mid-save; the save-end handler then loads that act's video
     * info.
     */
    private var isNeedOtherAct = false
    /**
     * Set after goOtherAct releases the player, so the next video act rebuilds it with initPlayer.
     */
    private var isCheckOtherAct = false
    /**
     * Set when a non-video act was clicked mid-save; the save-end handler then runs goOtherAct.
     */
    private var isGoOtherAct = false

    /**
     * Latest video info, reused by onAutoComplete to start the main video after the title clip
     * ends.
     */
    private lateinit var mVideoInfoBean: VideoInfoBean

    private lateinit var mTimeTask: TimeTask
    /**
     * Count of timer ticks spent playing the main video; it resets at 60.
     */
    private var mTaskCount: Int = 0

    /**
     * Duration of the main video in milliseconds, captured in onPrepared.
     */
    private var videoTotalTime: Int = 0

    /**
     * True while the title clip plays; most handlers return early then, so no progress is saved
     * for it.
     */
    private var playAd = false

    /**
     * Marks saves the user should see: it enables the saving dialog and is cleared when the save
     * ends or fails.
     */
    private var isComplete = false

    override fun setLayoutId(): Int = R.layout.activity_course_detail

    /**
     * Builds the player, the tabs, the event observers and the periodic save timer, all tied to
     * this activity's lifecycle.
     */
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()

        // The player factory and render type are global settings, so they are set before
        // initPlayer creates anything.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        GSYVideoType.setRenderType(GSYVideoType.TEXTURE)

        //初始化播放器
        initPlayer()

        // All three fragments get the same ids, so every tab works on the same course and student
        // choice.
        mFragmentList.add(CourseCatalogueFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))
        mFragmentList.add(CourseCommentFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))
        mFragmentList.add(CourseNoteFragment.newInstance(mTermCourseId, mStudentChooseId, mActId))
        viewPager.adapter = AppViewPagerAdapter(this, mFragmentList)

        // The delegate links the tab bar to the ViewPager2 both ways; selecting tabIndex first
        // keeps the bar and pager on the same page.
        val delegate = ViewPager2Delegate(viewPager, tabLayout)
        tabLayout.setupViewPager(delegate)
        delegate.onPageSelected(tabIndex)
        delegate.onSetCurrentItem(0, tabIndex)

        // Runs when a catalogue entry is clicked. If a tracked video is playing, its progress is
        // saved first, and the switch waits for mSaveStatus; otherwise the switch happens at once.
        LiveEventBus.get(Constants.act_click, ActInfo::class.java).observe(this, Observer {
            if (playAd) {
                return@Observer
            }
            videoPlayer.setDoneDismiss()
            val actType = it.actType
            // Only actType 1 is loaded and played in this player; every other type goes through
            // goOtherAct.
            if (actType == 1) {
                videoPlayer.setCanPlay(true)
                if (isCheckOtherAct) {
                    initPlayer()
                    isCheckOtherAct = false
                }

                if (isNeedSave) {
                    // The save must use the old actInfo before the next line replaces it, or the
                    // position would be credited to the new act. Positions are in ms, so 125400 ms
                    // is sent as 125 s.
                    mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoPlayer.getCurrentPositionWhenPlaying() / 1000, videoTotalTime / 1000)
                    actInfo = it
                    isNeedOtherAct = true
                } else {
                    actInfo = it
                    isNeedOtherAct = false
                    mViewModel.getVideoActInfo(it.actId, mStudentChooseId)
                }
            } else {
                // For other act types the player is released only after the pending save ends,
                // through isGoOtherAct.
                if (isNeedSave) {
                    isGoOtherAct = true
                    mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoPlayer.getCurrentPositionWhenPlaying() / 1000, videoTotalTime / 1000)
                    actInfo = it
                } else {
                    actInfo = it
                    goOtherAct()
                }
            }
        })

        // A save the user should see: isComplete makes mSaveStatus show and later dismiss the
        // saving dialog.
        LiveEventBus.get(Constants.update_video, Boolean::class.java).observe(this, Observer {
            if (playAd) {
                return@Observer
            }
            isComplete = true
            mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoPlayer.getCurrentPositionWhenPlaying() / 1000, videoTotalTime / 1000)
        })

        // Same save as above, but silent, since isComplete stays false.
        LiveEventBus.get(Constants.update_video_bar, Boolean::class.java).observe(this, Observer {
            if (playAd) {
                return@Observer
            }
            mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoPlayer.getCurrentPositionWhenPlaying() / 1000, videoTotalTime / 1000)
        })

        LiveEventBus.get(Constants.video_replay, Boolean::class.java).observe(this, Observer {
            if (playAd) {
                return@Observer
            }
            videoPlayer.startPlayLogic()
        })

        // ThreadUtils runs the task every second on a pool of 8 threads; its onSuccess comes back
        // on the main thread, where the player can be read.
        mTimeTask = TimeTask()
        ThreadUtils.executeByFixedAtFixRate(8, mTimeTask, 1, TimeUnit.SECONDS)
    }

    override fun initData() {
    }

    /**
     * Maps view model results to the UI: loaded video info starts playback, and a finished save
     * runs whatever step was waiting on it.
     */
    override fun startObserve() {
        mViewModel.apply {
            mVideoActInfoStatus.observe(this@CourseDetailActivity, Observer {
                when (it.showLoading) {
                    true -> showProgressDialog("正在加载")
                    else -> dismissProgressDialog()
                }

                it.showSuccess?.run {
                    dismissProgressDialog()

                    initVideoInfo(this)
                }

                it.showError?.run {
                    dismissProgressDialog()

                    showToast(this)
                }

                // A 401 from either request logs the user out.
                if (it.errorCode == 401) {
                    LogoutUtils.logOut()
                }
            })

            mSaveStatus.observe(this@CourseDetailActivity, Observer {
                // Periodic saves keep isComplete false, so they never show a dialog.
                if (isComplete) {
                    when (it.showLoading) {
                        true -> showProgressDialog("正在保存")
                        else -> dismissProgressDialog()
                    }
                }

                // showEnd fires for the end of any save, and the waiting flags are checked in
                // turn, so a back press finishes before any switch.
                if (it.showEnd) {
                    if (isComplete) {
                        dismissProgressDialog()
                        isComplete = false
                    }
                    if (isBack) {
                        finish()
                    }
                    if (isNeedOtherAct) {
                        mViewModel.getVideoActInfo(actInfo?.actId, mStudentChooseId)
                        isNeedOtherAct = false
                    }
                    if (isGoOtherAct) {
                        goOtherAct()
                        isGoOtherAct = false
                    }
                    // Tells the catalogue to reload so it shows the new progress.
                    LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java).post(true)
                }

                if (it.showError != null) {
                    if (isComplete) {
                        dismissProgressDialog()
                        isComplete = false
                    }
                }

                if (it.errorCode == 401) {
                    LogoutUtils.logOut()
                }
            })
        }
    }

    override fun initVM(): CourseDetailViewModel = getViewModel()

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    /**
     * The save timer is cancelled, and the player and the orientation listener are released, so
     * they don't outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ThreadUtils.cancel(mTimeTask)
        videoPlayer.release()
        orientationUtils?.releaseListener()
        orientationUtils = null
    }

    /**
     * Passes rotation changes to the player, which hides the action bar and status bar in
     * landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // backFromWindowFull returns true when it only left fullscreen; the activity then stays
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * While a tracked video plays, the back key is always consumed: it sets isBack and asks via
     * the dialog, and during the title clip nothing happens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedSave) {
            if (!playAd){
                isBack = true
                updateDialog()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Chooses between the title clip and the main video. With no title url the main video plays;
     * state 2 always plays the clip; state 1 plays it only when progress is null or empty, that
     * is, before any progress exists.
     */
    private fun initVideoInfo(videoInfoBean: VideoInfoBean) {
        mVideoInfoBean = videoInfoBean

        if (videoInfoBean.videoTitleUrl.isNullOrEmpty()) {
            playAd = false

            // A finished video ("100") can be seeked freely and is not tracked.
            if (videoInfoBean.progress == "100") {
                videoPlayer.setSeekAble(true)
                isNeedSave = false
            } else {
                // With a mustTime, seeking is allowed only once videoTime exceeds it: videoTime
                // 300 and mustTime 120 allow it, videoTime 60 blocks it.
                if (videoInfoBean.mustTime > 0){
                    videoPlayer.setSeekAble(videoInfoBean.videoTime > videoInfoBean.mustTime)
                }else{
                    videoPlayer.setSeekAble(true)
                }
                isNeedSave = true
                // Resumes at the saved position; the seconds in videoTime are turned into the
                // milliseconds the player expects.
                videoPlayer.setSeekOnStart(videoInfoBean.videoTime * 1000L)
            }

            // Each stream is requested with a Referer header set to the API domain.
            val header = mutableMapOf<String, String>()
            header["Referer"] = getApiDomain()

            val resource = GSYSampleADVideoPlayer.GSYADVideoModel(videoInfoBean.videoUrl, actInfo?.actName, GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_NORMAL)
            val model = ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>()
            model.add(resource)
            videoPlayer.setAdUp(model, false, 0, null, header)

            videoPlayer.setShowPauseCover(false)
            videoPlayer.startPlayLogic()
        } else if (videoInfoBean.videoTitleState == 2) {
            playAd = true

            val header = mutableMapOf<String, String>()
            header["Referer"] = getApiDomain()

            val resource = GSYSampleADVideoPlayer.GSYADVideoModel(videoInfoBean.videoTitleUrl, " ", GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_AD)
            val model = ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>()
            model.add(resource)
            videoPlayer.setAdUp(model, false, 0, null, header)

            videoPlayer.setShowPauseCover(false)
            videoPlayer.startPlayLogic()
        } else if (videoInfoBean.videoTitleState == 1) {
            // A state-1 title clip is shown only before any progress exists; later visits go
            // straight to the main video.
            if (videoInfoBean.progress.isNullOrEmpty()) {
                playAd = true

                val header = mutableMapOf<String, String>()
                header["Referer"] = getApiDomain()

                val resource = GSYSampleADVideoPlayer.GSYADVideoModel(videoInfoBean.videoTitleUrl, " ", GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_AD)
                val model = ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>()
                model.add(resource)
                videoPlayer.setAdUp(model, false, 0, null, header)

                videoPlayer.setShowPauseCover(false)
                videoPlayer.startPlayLogic()
            } else {
                playAd = false

                if (videoInfoBean.progress == "100") {
                    videoPlayer.setSeekAble(true)
                    isNeedSave = false
                } else {
                    if (videoInfoBean.mustTime > 0){
                        videoPlayer.setSeekAble(videoInfoBean.videoTime > videoInfoBean.mustTime)
                    }else{
                        videoPlayer.setSeekAble(true)
                    }
                    isNeedSave = true
                    videoPlayer.setSeekOnStart(videoInfoBean.videoTime * 1000L)
                }

                val header = mutableMapOf<String, String>()
                header["Referer"] = getApiDomain()

                val resource = GSYSampleADVideoPlayer.GSYADVideoModel(videoInfoBean.videoUrl, actInfo?.actName, GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_NORMAL)
                val model = ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>()
                model.add(resource)
                videoPlayer.setAdUp(model, false, 0, null, header)

                videoPlayer.setShowPauseCover(false)
                videoPlayer.startPlayLogic()
            }
        }
    }

    /**
     * Pauses first, so playback doesn't go on behind the modal dialog, which can't be dismissed by
     * touch or cancel.
     */
    private fun updateDialog() {
        videoPlayer.onVideoPause()
        LearnUpdateDialog("您正在学习中，是否离开学习？")
            .cancelable(false)
            .cancelableOnTouchOutside(false)
            .showInActivity(this)
    }

    /**
     * Builds the orientation helper and player callbacks. It runs again after goOtherAct, because
     * that method releases both.
     */
    private fun initPlayer() {
        // Auto-rotation is off; landscape comes only from the fullscreen button through
        // resolveByClick.
        orientationUtils = OrientationUtils(this, videoPlayer)
        orientationUtils?.setEnable(false)
        orientationUtils?.setRotateWithSystem(false)

        videoPlayer.setIsTouchWiget(true)//是否可以滑动调整
        videoPlayer.setRotateViewAuto(false)
        videoPlayer.setLockLand(false)
        videoPlayer.setShowFullAnimation(false)//关闭全屏动画
        videoPlayer.setNeedShowWifiTip(true)

        videoPlayer.setNeedLockFull(false)

        //设置返回按键功能
        videoPlayer.backButton.setOnClickListener {
            // In landscape the back button only returns to portrait; in portrait it asks before
            // leaving an unfinished tracked video and otherwise finishes.
            when {
                ScreenUtils.isLandscape() -> {
                    orientationUtils?.backToProtVideo()
                }
                ScreenUtils.isPortrait() -> {
                    if (isNeedSave && !playAd) {
                        isBack = true
                        updateDialog()
                    } else {
                        finish()
                    }
                }
            }
        }

        //外部辅助的旋转，帮助全屏
        videoPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()

            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            videoPlayer.startWindowFullscreen(this@CourseDetailActivity, true, true)
        }

        // The callbacks tell the title clip from the main video through playAd, which switches
        // playback from one to the other.
        videoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {

            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                if (playAd) {
                    videoPlayer.setNeedShowDone(false)
                } else {
                    videoPlayer.setNeedShowDone(true)
                    // Stores the duration only for the main video, so the clip's length never
                    // reaches a save.
                    videoTotalTime = videoPlayer.duration
                }
            }

            // The end of a tracked main video is saved with position equal to duration, so it
            // counts as fully watched; any other ending sets up and starts the main video.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                if (ScreenUtils.isLandscape()) {
                    orientationUtils?.backToProtVideo()
                }
                if (isNeedSave && !playAd) {
                    isComplete = true
                    // 600000 ms of duration is sent as 600 s for both position and total.
                    mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoTotalTime / 1000, videoTotalTime / 1000)

                } else {
                    // playAd is cleared before the main video is set up, so the timer and events
                    // track it again.
                    playAd = false

                    if (mVideoInfoBean.progress == "100") {
                        videoPlayer.setSeekAble(true)
                        isNeedSave = false
                    } else {
                        if (mVideoInfoBean.mustTime > 0){
                            videoPlayer.setSeekAble(mVideoInfoBean.videoTime > mVideoInfoBean.mustTime)
                        }else{
                            videoPlayer.setSeekAble(true)
                        }
                        isNeedSave = true
                        videoPlayer.setSeekOnStart(mVideoInfoBean.videoTime * 1000L)
                    }

                    val header = mutableMapOf<String, String>()
                    header["Referer"] = getApiDomain()

                    val resource = GSYSampleADVideoPlayer.GSYADVideoModel(mVideoInfoBean.videoUrl, actInfo?.actName, GSYSampleADVideoPlayer.GSYADVideoModel.TYPE_NORMAL)
                    val model = ArrayList<GSYSampleADVideoPlayer.GSYADVideoModel>()
                    model.add(resource)
                    videoPlayer.setAdUp(model, false, 0, null, header)

                    videoPlayer.setShowPauseCover(false)
                    videoPlayer.startPlayLogic()
                }
            }

            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                orientationUtils?.backToProtVideo()
            }

            // Playback errors only show a tip; the user restarts by tapping again.
            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                showErrorTip("视频播放出错了，请重新点击")
            }
        })

        // Undoes the showBlack from goOtherAct when the player is rebuilt.
        videoPlayer.hideBlack()
    }

    /**
     * Stops and releases the player before opening another activity, so nothing plays behind it.
     */
    private fun goOtherAct() {
        videoPlayer.setCanPlay(false)
        videoPlayer.onVideoPause()
        videoPlayer.release()
        videoPlayer.showBlack()
        orientationUtils?.releaseListener()
        orientationUtils = null
        // No video is tracked any more, so nothing is saved or asked until a video act loads.
        isNeedSave = false
        // When the user returns and picks a video act, this flag makes the act_click handler
        // rebuild the player first.
        isCheckOtherAct = true

        // Opens an activity for the act type; type 4 shows an unsupported toast instead.
        when (actInfo?.actType) {
            2 -> ReadingActivity.startActivity(this, actInfo?.actId, mStudentChooseId, actInfo?.actName)
            3 -> CustomWebActivity.startActivity(this, "http://h5.app.example/#/pages/learn/hometask/index?actId=${actInfo?.actId}&termCourseId=$mTermCourseId&studentChooseId=$mStudentChooseId")
            4 -> {
                showToast("该学习类型暂不支持")
            }
            6 -> CustomWebActivity.startActivity(this, "http://h5.app.example/#/pages/learn/homework-act/index?actId=${actInfo?.actId}&termCourseId=$mTermCourseId&studentChooseId=$mStudentChooseId")
        }
    }

    //保存视频播放记录的任务
    inner class TimeTask : ThreadUtils.SimpleTask<Int>() {

        /**
         * Called every second. It counts only seconds spent playing the main video, so paused time
         * never adds up, and it saves after 60 counted seconds.
         */
        override fun onSuccess(result: Int?) {
            if (videoPlayer.isInPlayingState() && !playAd) {
                mTaskCount++
                if (mTaskCount >= 60) {
                    mTaskCount = 0
                    mViewModel.saveVideoProgress(actInfo?.actId, mStudentChooseId, videoPlayer.getCurrentPositionWhenPlaying() / 1000, videoTotalTime / 1000)
                }
            }
        }

        /**
         * No background work is done; the task is used only for its main-thread onSuccess tick.
         */
        override fun doInBackground(): Int {
            return 0
        }
    }

    companion object {
        /**
         * Writes the three extras that the lazy fields read.
         */
        fun startActivity(context: Context, termCourseId: String, actId: String, studentChooseId: String) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("TermCourseId", termCourseId)
            bundle.putString("ActId", actId)
            bundle.putString("StudentChooseId", studentChooseId)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
}
