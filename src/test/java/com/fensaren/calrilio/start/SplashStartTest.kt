package com.fensaren.calrilio.start

import com.fensaren.calrilio.splash.SplashActivity
import com.fensaren.module_login.ui.LoginActivity
import config.ConfigStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** SplashActivity, with nobody logged in, opens the login screen. */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashStartTest : StartTestBase() {

    @Test
    fun nobodyLoggedInOpensLogin() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        runBlocking { withTimeout(15_000) { ConfigStore.events().first() } }

        val next = awaitStartedActivity("the login screen")
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        awaitOnMain("the splash screen to finish") { splash.isFinishing.takeIf { it } }
        assertTrue(splash.isFinishing)
        // Finished, as the system would then destroy it: its collector of ConfigStore's events,
        // which outlive this test, stops with it.
        controller.destroy()
    }
}
