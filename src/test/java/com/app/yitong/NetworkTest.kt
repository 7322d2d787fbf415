/*
 * Checks how WelcomeViewModel's requests reach the mock server and how the replies become UI
 * states. Constants.needToken decides whether the token is sent. A 401 reply becomes errorCode
 * with no error message, a refused token request shows the server's message, and a failed
 * connection becomes the network error text. Between steps, requests are pointed at another base
 * address by replacing RetrofitUrlManager's domain named apiDomain.
 */
package com.app.yitong

import com.app.yitong.app.Constants
import com.app.yitong.ext.token
import com.app.yitong.vm.WelcomeViewModel
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest : AppTest() {

    @Test
    fun tokenGoesOnlyWhileNeededAndRefusalsMapToStates() {
        session()
        val vm = WelcomeViewModel()
        // With needToken off the request goes without a token, the server answers 401, and
        // showError stays null, so the code alone carries the refusal.
        Constants.needToken = false
        vm.getInfo()
        waitFor { vm.mInfoStatus.value?.showLoading == false }
        assertEquals(401, vm.mInfoStatus.value?.errorCode)
        assertNull(vm.mInfoStatus.value?.showError)

        Constants.needToken = true
        vm.getInfo()
        waitFor { vm.mInfoStatus.value?.showEnd == true }
        assertNotNull(vm.mInfoStatus.value?.showSuccess)

        RetrofitUrlManager.getInstance().putDomain("apiDomain", server.baseUrl() + "/college/c2")
        vm.getInfo()
        waitFor { vm.mInfoStatus.value?.showLoading == false }
        assertEquals(401, vm.mInfoStatus.value?.errorCode)

        vm.getToken("u1", "e9")
        waitFor { vm.mTokenStatus.value?.showLoading == false }
        assertEquals("无效的学籍", vm.mTokenStatus.value?.showError)

        // When the connection to this address fails, no reply arrives, so the state carries the
        // network error text rather than a code.
        RetrofitUrlManager.getInstance().putDomain("apiDomain", "http://127.0.0.1:1/college/c1")
        token = "t"
        vm.getInfo()
        waitFor { vm.mInfoStatus.value?.showLoading == false }
        assertEquals("网络连接失败，请检查网络", vm.mInfoStatus.value?.showError)
    }
}
