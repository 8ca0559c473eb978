package com.fensaren.calrilio.start

import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Account login on the login screen against the backend stand-in: the right password leads to
 * the main screen's route, a wrong one shows the server's message.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountLoginTest : StartTestBase() {

    private fun loginWith(password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val viewModel = activity.viewModel
        viewModel.userName.value = ACCOUNT
        viewModel.password.value = password
        viewModel.performAccountLogin()
        return activity
    }

    @Test
    fun rightPasswordOpensTheMainScreen() {
        loginWith(PASSWORD)

        val next = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("login", next.getStringExtra("source"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = loginWith("wrong-password")

        awaitOnMain("the login to fail") { activity.viewModel.loadState.value.takeIf { it == LoadState.Error } }
        assertEquals("incorrect account or password", awaitOnMain("the error toast") { latestToastText() })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
