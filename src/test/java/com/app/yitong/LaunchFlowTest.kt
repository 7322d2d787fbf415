/*
 * Drives the app's start-up screens under Robolectric: WelcomeActivity's consent dialog,
 * LoginActivity's field checks and sign-in, and the routing from the welcome screen to
 * MainActivity, SelectEduProjectActivity or LoginActivity according to what sign-in stored. Each
 * test builds real activities, clicks their views, and polls with waitFor wherever the outcome
 * depends on a server reply. It reads the next started screen through nextStarted from the AppTest
 * base. Assertions also read the stored loginState, token and apiDomain values, so each result
 * depends on what signIn and the mock server give for the account used.
 */
package com.app.yitong

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.data.db.UserCase
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.loginState
import com.app.yitong.ext.token
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.ui.WelcomeActivity
import com.app.yitong.vm.BaseUiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest : AppTest() {

    /**
     * Builds WelcomeActivity through its whole lifecycle, then advances the main looper's clock by
     * three seconds so that work the welcome screen posts with a delay has run before the caller
     * checks which screen was started; disagreeingFinishes builds the activity without this step
     * and sees only the state right after setup.
     */
    private fun launch(): WelcomeActivity {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    @Test
    fun disagreeingFinishes() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // No looper time passes between setup and this click, so the assertions see the effect of
        // disagreeing alone: the welcome screen finishing, and nextStarted giving null because no
        // screen followed.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.sbDisagree).performClick()
        assertTrue(activity.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun signInRefusesEmptyFieldsThenOpensMainForOneMajor() {
        // The bare reference touches the mock server before the activity is built; the last
        // assertion compares apiDomain with that server's baseUrl.
        server
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val login = activity.findViewById<Button>(R.id.btnLogin)
        // The checks run in order, account first: with both fields empty only the account message
        // shows, and filling the account on the next click exposes the password message.
        login.performClick()
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.etAccount).setText("student1")
        login.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
        login.performClick()
        // Sign-in waits on a server reply, so the test polls until the login screen finishes
        // instead of asserting straight away.
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(loginState)
        // With a single college, the selection screen is skipped and apiDomain becomes the mock
        // server's base URL followed by /college/c1.
        assertEquals(server.baseUrl() + "/college/c1", apiDomain)
    }

    @Test
    fun refusedSignInShowsServerMessage() {
        server
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etAccount).setText("nobody")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret")
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        // The refusal text comes from the server reply, so the wait ends on that exact toast
        // instead of a fixed delay; loginState must stay false afterwards.
        waitFor { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(loginState)
    }

    @Test
    fun launchRestoresOneCollegeWithTokenAndInfo() {
        signIn("student1")
        // Clearing the token after sign-in makes the restore path fetch a new one; the final
        // non-empty check proves that it did.
        token = ""
        val activity = launch()
        // A user who has already agreed gets no consent dialog, so the latest dialog shown holds
        // no agree button and findViewById returns null.
        assertNull(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.sbAgree))
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(token.isNotEmpty())
    }

    @Test
    fun severalCollegesAreChosenFrom() {
        signIn("student2")
        // student2 has several colleges, so launch starts the selection screen instead of
        // MainActivity.
        launch()
        assertEquals(SelectEduProjectActivity::class.java.name, nextStarted()?.component?.className)
        // The selection screen is built fresh, without the started intent's extras, and must still
        // list all three colleges.
        val select = Robolectric.buildActivity(SelectEduProjectActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, list.adapter?.itemCount)
        // RecyclerView creates view holders only after measure and layout; without these two calls
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // Position 1 is the second of the three entries, which the last assertion expects to map
        // to /college/c2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { select.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals(server.baseUrl() + "/college/c2", apiDomain)
    }

    @Test
    fun emptyStoreOrRefusedTokenLogsOut() {
        signIn("student1")
        // Case one: with the stored college list wiped, the launch has nothing to restore, so it
        // starts the login screen and clears loginState.
        UserCase().clear()
        launch()
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertFalse(loginState)

        signIn("student1")
        // Case two: the saved list holds user u2 with enrolment e1 on college c1, which differs
        // from the signed-in student1; the launch must end with loginState cleared and the login
        // screen started.
        UserCase().saveUserCollegeList(
            """[{"userId":"u2","apiDomain":"${server.baseUrl()}/college/c1","majorList":[{"studentEnrollId":"e1"}]}]"""
        )
        launch()
        // Here logging out follows a server reply, so the test waits for loginState to turn false
        // instead of checking at once.
        waitFor { !loginState }
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)

        signIn("student1")
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Case three sets a 401 straight on the token status LiveData; setValue delivers it
        // synchronously to the resumed activity's observer, so the logout is checked without any
        // wait.
        activity.mViewModel.mTokenStatus.value = BaseUiModel(errorCode = 401)
        assertFalse(loginState)
    }
}
