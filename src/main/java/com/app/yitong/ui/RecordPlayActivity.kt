/*
 * Plays back a recorded live session whose video URL and title arrive as intent extras. initView
 * sets the Exo2 engine, prepares and starts the CustomVideoPlayer through initPlayer, then fills a
 * two-page ViewPager2 and links it to a DslTabLayout. The OrientationUtils created in initPlayer
 * is shared by back handling, configuration changes and the player callbacks, which all use it to
 * return to portrait. The lifecycle callbacks pause, resume and finally release the same player
 * found by R.id.videoPlayer.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.app.yitong.R
import com.app.yitong.ext.apiDomain
import com.app.yitong.ui.adapter.AppViewPagerAdapter
import com.app.yitong.ui.base.BaseActivity
import com.app.yitong.ui.fragment.RecordChatFragment
import com.app.yitong.ui.fragment.RecordNumberFragment
import com.app.yitong.view.CustomVideoPlayer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * 直播回放播放页面
 */

class RecordPlayActivity : BaseActivity() {
    companion object {
        /**
         * Stores both values under the keys VideoUrl and Title, which mVideoUrl and mTitle read
         * back; a null argument reaches setUp in initPlayer unchanged.
         */
        fun startActivity(context: Context, videoUrl: String?, title: String?) {
            val intent = Intent(context, RecordPlayActivity::class.java)
            val bundle = Bundle()
            bundle.putString("VideoUrl", videoUrl)
            bundle.putString("Title", title)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Null until initPlayer runs and reset to null in onDestroy, so every use goes through a null
     * check or a safe call.
     */
    private var orientationUtils: OrientationUtils? = null
    /**
     * Read lazily on first access, which happens when initPlayer calls setUp.
     */
    private val mVideoUrl by lazy { intent.extras?.getString("VideoUrl") }
    private val mTitle by lazy { intent.extras?.getString("Title") }
    /**
     * Index of the tab selected at start; nothing changes it, so initView always opens on the
     * first page.
     */
    private var tabIndex = 0
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true).init()

        // The engine and render type are set before initPlayer so the player it builds and starts
        // uses them.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java) //使用exo2内核
        GSYVideoType.setRenderType(GSYVideoType.TEXTURE)
        initPlayer()

        // mFragmentList is declared further down but is initialised during construction, so it is
        // already an empty list here; RecordChatFragment becomes page 0 and RecordNumberFragment
        // page 1.
        mFragmentList.add(RecordChatFragment())
        mFragmentList.add(RecordNumberFragment())

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = AppViewPagerAdapter(this, mFragmentList)
        val tabLayout = findViewById<DslTabLayout>(R.id.tabLayout)
        val delegate = ViewPager2Delegate(viewPager, tabLayout)
        tabLayout.setupViewPager(delegate)

        // With tabIndex at 0, both calls point the delegate at the first page.
        delegate.apply {
            this.onPageSelected(tabIndex)
            this.onSetCurrentItem(0, tabIndex)
        }

    }

    private val mFragmentList: MutableList<Fragment> = ArrayList()

    override fun setLayoutId(): Int = R.layout.activity_record_play

    override fun initData() {

    }

    override fun onPause() {
        // The player is paused before the activity is hidden; onResume resumes the same player.
        findViewById<CustomVideoPlayer>(R.id.videoPlayer).onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        findViewById<CustomVideoPlayer>(R.id.videoPlayer).onVideoResume()
        super.onResume()
    }

    override fun onDestroy() {
        // Releases the player and detaches the orientation listener; clearing the field keeps
        // later safe calls away from the released helper.
        findViewById<CustomVideoPlayer>(R.id.videoPlayer).release()
        orientationUtils?.releaseListener()
        orientationUtils = null
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //设置 activity配置改变 全屏切换布局
        findViewById<CustomVideoPlayer>(R.id.videoPlayer).onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    override fun onBackPressed() {
        // Back first returns to portrait; if backFromWindowFull reports that window fullscreen was
        // left, the press is consumed, otherwise the activity closes normally.
        orientationUtils?.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    //播放器初始化 CustomPlayer
    private fun initPlayer() {
        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, findViewById<CustomVideoPlayer>(R.id.videoPlayer))
        //初始化不打开外部的旋转
        orientationUtils?.setEnable(false)
        // With both turned off, rotation follows only the fullscreen button, back handling and the
        // player callbacks.
        orientationUtils?.setRotateWithSystem(false)

        val videoPlayer = findViewById<CustomVideoPlayer>(R.id.videoPlayer)
        videoPlayer.setIsTouchWiget(true)
        //关闭自动旋转
        videoPlayer.setRotateViewAuto(false)
        videoPlayer.setLockLand(false)
        videoPlayer.setShowFullAnimation(false)
        videoPlayer.setNeedShowWifiTip(true)
        videoPlayer.setNeedLockFull(false)
        // In landscape the back button only returns to portrait; it finishes the activity only
        // when the screen is portrait.
        videoPlayer.backButton.setOnClickListener {
            if (ScreenUtils.isLandscape()) {
                orientationUtils?.backToProtVideo()
            } else if (ScreenUtils.isPortrait()) {
                finish()
            }
        }

        // 通过点击进行旋转
        videoPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            videoPlayer.startWindowFullscreen(this, true, true)
        }
        //设置视频播放状态监听回调
        videoPlayer.setVideoAllCallBack(object : GSYSampleCallBack() {
            //视频播放结束
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                // Ending in landscape returns to portrait; ending in portrait changes nothing.
                if (ScreenUtils.isLandscape()) {
                    orientationUtils?.backToProtVideo()  //退出全屏
                }
            }

            //退出全屏的回调
            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                // Unlike onAutoComplete, this returns to portrait without checking the current
                // orientation.
                orientationUtils?.backToProtVideo() //退出至竖屏
            }

            //播放异常
            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                showErrorTip("视频播放出错了，请点击重试")
            }
        })
        videoPlayer.setNeedShowDone(false)
        // 请求头带上Referer
        val headers: MutableMap<String, String?> = LinkedHashMap()
        // The Referer carries the apiDomain value current when initPlayer runs, which
        // WelcomeActivity sets from the selected college.
        headers["Referer"] = apiDomain
        // 设置播放的地址
        videoPlayer.setUp(mVideoUrl, false, null, headers, mTitle)
        videoPlayer.setShowPauseCover(false)
        //开始播放
        videoPlayer.startPlayLogic()
    }
}
