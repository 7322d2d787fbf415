package com.app.yitong

import android.os.Looper
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** What every test shares: the stub server on the app's base address and a wait on the main looper. */
abstract class AppTest {

    @After
    fun stopApp() {
        stopKoin()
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

    companion object {
        val server: StubServer by lazy { StubServer.start(8090, "stubs/data/school.json") }
    }
}
