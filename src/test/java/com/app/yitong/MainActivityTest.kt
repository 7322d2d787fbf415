/*
 * Exercises MainActivity under Robolectric: bottom-navigation tabs that show and hide tagged
 * fragments and come back after recreation, the two-press back exit, the new-version dialog with
 * its ignore choice, and the JavaScript bridge calls that open native screens. Stored values such
 * as h5Url and token are set before the activity is built, because the exam tab's URL is formed
 * from them. Tests that need the network touch server first and poll with waitFor. Started screens
 * are read back one at a time through nextStarted.
 */
package com.app.yitong

import android.Manifest
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import com.app.yitong.app.Constants
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.token
import com.app.yitong.ui.CourseDetailActivity
import com.app.yitong.ui.LearnDownLoadActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.RecordPlayActivity
import com.app.yitong.ui.fragment.HomeExamFragment
import com.app.yitong.util.AppJsBridge
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun tabsSwitchAndComeBackAfterRecreate() {
        h5Url = "http://h5.example"
        token = "t1"
        // The download folder is removed first, so the later isDirectory check proves that
        // MainActivity's start-up creates it.
        File(Constants.appRootPath).deleteRecursively()
        // Both permissions are granted before setup, so any start-up code that checks them finds
        // them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        assertTrue(File(Constants.downLoadPath).isDirectory)
        // Setting selectedItemId acts like a tap on the exam tab; idling the looper lets the
        // fragment transaction commit before the fragment manager is queried.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.home_exam
        shadowOf(activity.mainLooper).idle()
        val fm = activity.supportFragmentManager
        // The home fragment, tagged fragment0, stays added but hidden, so tabs are switched by
        // hiding and showing fragments rather than by replacing them.
        assertTrue(fm.findFragmentByTag("fragment0")!!.isHidden)
        val exam = fm.findFragmentByTag("fragment2") as HomeExamFragment
        assertEquals("http://h5.example/#/app-exam-list?token=t1", shadowOf(exam.webView).lastLoadedUrl)

        // recreate runs destroy and create with saved state, so the exam tab's selection and the
        // visible fragment must come back from that state rather than from the defaults.
        activity = controller.recreate().get()
        shadowOf(activity.mainLooper).idle()
        assertEquals(R.id.home_exam, activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("fragment2")!!.isVisible)
    }

    @Test
    fun backTwiceLeaves() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each press is sent as ACTION_DOWN followed by ACTION_UP, the pair a real key gives.
        val back = { activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
        // Other keys keep their own handling and don't count as the first back press.
        assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // The first press only warns with a toast and leaves the activity open.
        back()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The second press comes straight after the first and must finish the activity.
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newVersionIsOfferedUntilIgnored() {
        server
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The update check is a network call; showEnd on the update model marks its end, after
        // which the dialog can be inspected.
        waitFor { activity.mViewModel.mUpdateModel.value?.showEnd == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The version in this text comes from the mock server's update reply.
        assertEquals("发现新版本 2.0.1", dialog.findViewById<TextView>(R.id.tvVersion).text)
        dialog.findViewById<Button>(R.id.sbIgnore).performClick()
        // Ignoring stores true under key "201" in the default MMKV; while it is set, the second
        // launch below must show no dialog.
        assertTrue(MMKV.defaultMMKV().getBoolean("201", false))
        // The ignore path also leaves needToken set, and NetworkTest shows that this flag decides
        // whether requests carry the token.
        assertTrue(Constants.needToken)

        // The count of shown dialogs before the second launch is the baseline; an equal count
        // afterwards means the ignored version was not offered again.
        val shown = ShadowDialog.getShownDialogs().size
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.mViewModel.mUpdateModel.value?.showEnd == true }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun pagesOpenCourseFileAndRecording() {
        // MainActivity is started before the bridge is used; each bridge call below must start
        // exactly one screen, read back in order with nextStarted.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val bridge = AppJsBridge()
        // openCourse passes its second argument on as the ActId extra, here a1.
        bridge.openCourse("tc1", "a1", "sc1")
        var intent = nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, intent.component?.className)
        assertEquals("a1", intent.getStringExtra("ActId"))
        // openFile passes its third argument, the file URL, on as the FileUrl extra.
        bridge.openFile("guide", "PDF", "http://f/guide.pdf")
        intent = nextStarted()!!
        assertEquals(LearnDownLoadActivity::class.java.name, intent.component?.className)
        assertEquals("http://f/guide.pdf", intent.getStringExtra("FileUrl"))
        // openRecord passes its second argument on as the Title extra.
        bridge.openRecord("http://f/lesson1.mp4", "回放")
        intent = nextStarted()!!
        assertEquals(RecordPlayActivity::class.java.name, intent.component?.className)
        assertEquals("回放", intent.getStringExtra("Title"))
    }
}
