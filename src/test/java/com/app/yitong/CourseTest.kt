package com.app.yitong

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.body.ActInfo
import com.app.yitong.ui.CourseDetailActivity
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.ReadingActivity
import com.app.yitong.ui.fragment.CourseCatalogueFragment
import com.app.yitong.ui.fragment.CourseCommentFragment
import com.app.yitong.view.CustomVideoPlayer
import com.app.yitong.vm.BaseUiModel
import com.jeremyliao.liveeventbus.LiveEventBus
import ezy.ui.layout.LoadingLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseTest : AppTest() {

    private val played = ArrayList<DataSource>()
    private val screens = ArrayList<ActivityController<CourseDetailActivity>>()
    private val leave = "您正在学习中，是否离开学习？"

    private fun file(name: String) = DataSource.toDataSource("${server.baseUrl()}/files/$name")

    @Before
    fun media() {
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            played.add(source)
            ShadowMediaPlayer.MediaInfo(if (source == file("title.mp4")) 2_000 else 100_000, 0)
        }
    }

    private fun open(actId: String): CourseDetailActivity {
        session()
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra("TermCourseId", "tc1").putExtra("ActId", actId).putExtra("StudentChooseId", "sc1")
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().also { screens.add(it) }.get()
        waitFor { rows(activity).adapter!!.itemCount > 0 }
        return activity
    }

    /** Screens left open would still answer the shared events and player of later tests. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    private fun rows(activity: CourseDetailActivity): RecyclerView = activity.findViewById(R.id.recyclerView)

    private fun row(activity: CourseDetailActivity, name: String): View {
        val list = rows(activity)
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvActName)?.text == name }
    }

    private fun player(activity: CourseDetailActivity): CustomVideoPlayer = activity.findViewById(R.id.videoPlayer)

    private fun <T : View> find(group: ViewGroup, type: Class<T>): T? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else (it as? ViewGroup)?.let { g -> find(g, type) } }

    @Test
    fun catalogueHighlightsOpenedActAndSavedProgressReloadsIt() {
        val activity = open("a9")
        assertEquals("记2.5分", row(activity, "课程介绍视频").findViewById<TextView>(R.id.tvActPoint).text)
        val current = row(activity, "综合案例视频").findViewById<TextView>(R.id.tvActName)
        assertEquals(Color.parseColor("#1677FF"), current.currentTextColor)
        waitFor { player(activity).isInPlayingState() }
        assertEquals(file("lesson1.mp4"), played.last())

        val seekBar = find(player(activity), SeekBar::class.java)!!
        seekBar.progress = 80_000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        shadowOf(activity.mainLooper).idle()
        assertTrue(player(activity).getCurrentPositionWhenPlaying() < 10_000)

        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(45))
        LiveEventBus.get(Constants.update_video, Boolean::class.java).post(true)
        waitFor { row(activity, "综合案例视频").findViewById<TextView>(R.id.tvActState).text == "已学50%" }

        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(50))
        LiveEventBus.get(Constants.update_video, Boolean::class.java).post(true)
        waitFor { row(activity, "综合案例视频").findViewById<TextView>(R.id.tvActState).text == "已完成" }
        LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo("a9", "综合案例视频", 1))
        waitFor { activity.mViewModel.mVideoActInfoStatus.value?.showSuccess?.progress == "100" }
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        seekBar.progress = 80_000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        shadowOf(activity.mainLooper).idle()
        assertTrue(player(activity).getCurrentPositionWhenPlaying() >= 80_000)
    }

    @Test
    fun titleClipPlaysBeforeFirstVisitAndBackAsksBeforeLeaving() {
        val activity = open("a1")
        waitFor { played.isNotEmpty() }
        assertEquals(file("title.mp4"), played.last())
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        waitFor { played.last() == file("lesson1.mp4") && player(activity).isInPlayingState() }

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(leave, dialog.findViewById<TextView>(R.id.tvContent).text)
        dialog.findViewById<View>(R.id.sbConfirm).performClick()
        waitFor { activity.isFinishing }

        played.clear()
        open("a1")
        waitFor { played.isNotEmpty() }
        assertEquals(setOf(file("lesson1.mp4")), played.toSet())
    }

    @Test
    fun videoAfterReadingPlaysOnFirstTap() {
        val activity = open("a9")
        waitFor { player(activity).isInPlayingState() }
        val reading = row(activity, "学习指南阅读").findViewById<TextView>(R.id.tvActState).text
        row(activity, "学习指南阅读").performClick()
        waitFor { nextStarted()?.component?.className == ReadingActivity::class.java.name }
        // Back from reading, no video is tracked: the back key doesn't ask before leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(R.id.tvContent)?.text == leave })
        Thread.sleep(500) // back from reading: not a double tap
        row(activity, "基础知识讲解").performClick()
        waitFor { played.last() == file("title.mp4") }
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        waitFor { played.last() == file("lesson2.mp4") && player(activity).isInPlayingState() }
        waitFor { row(activity, "学习指南阅读").findViewById<TextView>(R.id.tvActState).text == reading }
    }

    @Test
    fun backDuringTitleClipAfterTrackedVideoIsIgnored() {
        val activity = open("a1")
        waitFor { played.isNotEmpty() }
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        waitFor { played.last() == file("lesson1.mp4") && player(activity).isInPlayingState() }
        row(activity, "基础知识讲解").performClick()
        waitFor { played.last() == file("title.mp4") }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        waitFor { played.last() == file("lesson2.mp4") && player(activity).isInPlayingState() }
        // A silent save, as a drag of the seek bar makes, ends with the screen still open.
        LiveEventBus.get(Constants.update_video_bar, Boolean::class.java).post(true)
        assertTrue(activity.mViewModel.mSaveStatus.value!!.showLoading)
        waitFor { !activity.mViewModel.mSaveStatus.value!!.showLoading }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun otherActTypesOpenTheirScreens() {
        val activity = open("a2")
        assertEquals(ReadingActivity::class.java.name, nextStarted()?.component?.className)
        row(activity, "第一次作业").performClick()
        val web = nextStarted()!!
        assertEquals(CustomWebActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("Url")!!.contains("actId=a3&"))
        LiveEventBus.get(Constants.act_click, ActInfo::class.java).post(ActInfo("a5", "测验", 4))
        assertEquals("该学习类型暂不支持", ShadowToast.getTextOfLatestToast())

        val reading = Robolectric.buildActivity(ReadingActivity::class.java, Intent().putExtra("ActId", "a2")
            .putExtra("StudentChooseId", "sc1").putExtra("ActName", "阅读")).setup().get()
        waitFor { reading.findViewById<TextView>(R.id.tvContent).text.isNotEmpty() }
    }

    @Test
    fun otherCoursesCatalogueFailsWithRetry() {
        session()
        val intent = Intent().putExtra("TermCourseId", "tc2").putExtra("StudentChooseId", "sc1")
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == "无权访问" }
        val loading = activity.findViewById<LoadingLayout>(R.id.loading)
        assertTrue(find(loading, TextView::class.java)!!.isShown)
        ShadowToast.reset()
        ArrayList<View>().also { loading.findViewsWithText(it, "加载失败，请点我重试", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "无权访问" }

        val catalogue = activity.supportFragmentManager.fragments.filterIsInstance<CourseCatalogueFragment>().single()
        catalogue.mViewModel.mCatalogueStatus.value = BaseUiModel(showSuccess = emptyList())
        assertTrue(rows(activity).visibility != View.VISIBLE)
    }

    @Test
    fun commentPageFollowsClickedAct() {
        Constants.clickAct = null
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CourseCommentFragment.newInstance("tc1", "sc1", "a1")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(Constants.Course_Comment_Url + "?termCourseId=tc1&studentChooseId=sc1&actId=a1", shadowOf(fragment.webView).lastLoadedUrl)
        Constants.clickAct = "a4"
        LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
        shadowOf(host.mainLooper).idle()
        assertTrue(shadowOf(fragment.webView).lastLoadedUrl.endsWith("actId=a4"))
    }
}
