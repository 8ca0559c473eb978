package com.fensaren.calrilio.start

import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.calrilio.CalriLioApplication
import com.fensaren.module_login.ui.LoginActivity
import config.ConfigStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The Application's onCreate under Robolectric, with the real Dagger graph. */
@RunWith(CalriLioTestRunner::class)
class ApplicationStartTest : StartTestBase() {

    @Test
    fun onCreateInjectsFromTheGraphAndSetsUpRoutesAndConfig() {
        val application = app as CalriLioApplication

        // Hilt_CalriLioApplication built DaggerCalriLioComponent and injected the application.
        assertTrue(application.injected)
        assertNotNull(application.autoPrintManager)

        // The login group is registered with ARouter.
        val postcard = ARouter.getInstance().build("/module_login/login_page")
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
        assertEquals(LoginActivity::class.java, postcard.destination)

        // ConfigStore fetched the global configuration, from the backend stand-in.
        val event = runBlocking { withTimeout(15_000) { ConfigStore.events().first() } }
        assertEquals("success", event)
    }
}
