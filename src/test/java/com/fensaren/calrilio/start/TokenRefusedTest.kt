package com.fensaren.calrilio.start

import app.api.user.UserApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A session that the server refuses: once logged in on the main screen, a call whose token the
 * backend no longer holds is answered 401, and the app opens TokenInValidActivity.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TokenRefusedTest : MainScreenTestBase() {

    @Test
    fun refusedTokenOpensTokenInvalidScreen() {
        // A shop without PIN login, so that a refused token ends the session instead of locking
        // the screen for a PIN.
        backend.reset()
        backend.addShop(SHOP_ID, SHOP_NAME, SUPPLIER_ID, "US", false)
        seedDeliveryPlatforms()
        backend.addAccount(ACCOUNT, PASSWORD, SHOP_ID, "Owner", "login")

        val main = openMainScreen()
        // The main screen listens for the token's state once its session is restored (READY).
        awaitReady(main)
        awaitStepping("the token state's collector") {
            TokenManager.getTokenState().subscriptionCount.value.takeIf { it > 0 }
        }

        // The server drops the session; the app's next call with its token is refused.
        backend.revokeAllTokens()
        val repository = LoginRepository(NetworkManager.apiRetrofit.create(UserApi::class.java), app)
        assertNull(runBlocking { repository.getDeviceUserInfo(SHOP_ID, "tablet") })

        val next = awaitStepping("the token-invalid screen") {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == TokenInValidActivity::class.java.name }
        }
        assertEquals(TokenInValidActivity::class.java.name, next.component?.className)
    }
}
