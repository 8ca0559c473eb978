package com.fensaren.calrilio.start

import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_login.ui.LoginActivity
import com.fensaren.project_common.net.NetworkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import api.UserApi
import user.UserRepository

/**
 * PIN login: with an account and password saved on the device, the login screen signs the shop in
 * by itself and asks for a staff PIN; the right PIN leads to the main screen, which restores the
 * staff member's session and shows their name, a wrong one shows the server's message.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PinLoginTest : MainScreenTestBase() {

    private fun pinPadAfterAutoLogin(): LoginActivity {
        val users = UserRepository(app, NetworkManager.apiRetrofit.create(UserApi::class.java))
        runBlocking {
            users.saveLastLoginAccount(ACCOUNT)
            users.saveLastLoginPassword(PASSWORD)
        }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        awaitOnMain("the PIN pad") { activity.viewModel.useCasePinLogin.value.takeIf { it } }
        return activity
    }

    @Test
    fun rightPinOpensTheMainScreenForTheStaffMember() {
        putShopConfiguration()
        val viewModel = pinPadAfterAutoLogin().viewModel
        PIN.forEach { viewModel.addPinCode(it.toString()) }

        val main = openStartedMainScreen()
        val restored = awaitStepping("the main screen's restore") {
            main.mainViewModel.recoveryState.value.takeIf { it != MainRecoveryState.LOADING }
        }
        assertEquals(MainRecoveryState.READY, restored)
        assertEquals("Waiter", awaitStepping("the staff member's name") { main.v2WorkBenchViewModel.nickname.value.ifEmpty { null } })
    }

    @Test
    fun wrongPinShowsTheServersMessage() {
        val viewModel = pinPadAfterAutoLogin().viewModel
        "1357".forEach { viewModel.addPinCode(it.toString()) }

        awaitOnMain("the PIN login to fail") { viewModel.loadState.value.takeIf { it == LoadState.Error } }
        assertEquals("pin code invalid", awaitOnMain("the error toast") { latestToastText() })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
