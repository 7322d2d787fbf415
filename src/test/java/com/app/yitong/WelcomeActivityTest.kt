/*
 * Follows a launch with no stored consent. The welcome screen shows the app name and asks for
 * consent in a dialog; agreeing stores the Policy flag in SPUtils, and once the looper has
 * advanced three seconds the screen starts LoginActivity and finishes.
 */
package com.app.yitong

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.WelcomeActivity
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest : AppTest() {

    @Test
    fun firstLaunchAsksConsentThenSignsIn() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("易通学习", activity.findViewById<TextView>(R.id.tvWelcome).text)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.sbAgree).performClick()
        assertTrue(SPUtils.getInstance().getBoolean("Policy"))
        // Moving to the next screen is delayed, so the main looper's clock is advanced before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(activity).nextStartedActivity.component?.className
        println("Screen reached from WelcomeActivity: $next")
        assertEquals(LoginActivity::class.java.name, next)
        assertTrue(activity.isFinishing)
    }
}
