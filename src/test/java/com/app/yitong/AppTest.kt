package com.app.yitong

import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.app.yitong.app.Constants
import com.app.yitong.data.net.RetrofitClient
import com.app.yitong.ext.loginState
import com.app.yitong.ui.WelcomeActivity
import com.app.yitong.vm.LoginViewModel
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import stubserver.StubServer
import java.time.Duration

/** What every test shares: the stub server on the app's base address and a wait on the main looper. */
abstract class AppTest {

    @Before
    fun deviceStorage() {
        // As on a device: external storage is mounted and has room, so Constants' folders, fixed on
        // their first use, lie in the host's storage folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Constants.appRootPath, 100_000, 100_000, 100_000)
    }

    @After
    fun stopApp() {
        // Answers still on their way would land in the next test.
        waitFor { RetrofitClient.client.dispatcher().runningCallsCount() == 0 }
        stopKoin()
        SPUtils.getInstance().clear()
        // Each test starts from the server's data file, with no progress saved by another.
        running?.stop()
        running = null
    }

    /** Runs the main looper until [done] holds, while the server answers on its own threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The next activity that any screen started. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Signs in through the app's own view model, as LoginActivity does, past the consent. */
    fun signIn(account: String) {
        server
        SPUtils.getInstance().put("Policy", true)
        LoginViewModel().login(account, "secret")
        waitFor { loginState }
    }

    /** A signed-in session of [account] restored by WelcomeActivity, with its token. */
    fun session(account: String = "student1") {
        signIn(account)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { welcome.isFinishing }
        nextStarted()
    }

    companion object {
        private var running: StubServer? = null
        val server: StubServer get() = running ?: StubServer.start(8090, "stubs/data/school.json").also { running = it }
    }
}
