package com.fensaren.calrilio.start

import app.api.user.UserApi
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.module_login.token_invalid.TokenInValidActivity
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

/**
 * A session that the server refuses: once logged in on the main screen, a call whose token the
 * backend no longer holds is answered 401, and the app opens TokenInValidActivity.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TokenRefusedTest : StartTestBase() {

    @Test
    fun refusedTokenOpensTokenInvalidScreen() {
        // A shop without PIN login, so that a refused token ends the session instead of locking
        // the screen for a PIN.
        backend.reset()
        backend.addShop(SHOP_ID, SHOP_NAME, SUPPLIER_ID, "US", false)
        seedDeliveryPlatforms()
        backend.addAccount(ACCOUNT, PASSWORD, SHOP_ID, "Owner", "login")

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        Robolectric.buildActivity(MainActivity::class.java, toMain).setup()

        // The server drops the session; the app's next call with its token is refused.
        backend.revokeAllTokens()
        val repository = LoginRepository(NetworkManager.apiRetrofit.create(UserApi::class.java), app)
        assertNull(runBlocking { repository.getDeviceUserInfo(SHOP_ID, "tablet") })

        val next = awaitOnMain("the token-invalid screen") {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == TokenInValidActivity::class.java.name }
        }
        assertEquals(TokenInValidActivity::class.java.name, next.component?.className)
    }
}
