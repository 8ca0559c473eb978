package com.fensaren.calrilio.start

import app.api.user.UserApi
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import com.fensaren.module_login.ui.LoginActivity
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.runBlocking
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * A session that the server refuses: once logged in on the main screen, a call whose token the
 * backend no longer holds is answered 401, and the app opens TokenInValidActivity.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TokenRefusedTest : StartTestBase() {

    /**
     * The shop's configuration that the main screen restores its session from (its runtime
     * check asks for the operate and payment settings, the shop's currency and its order setting).
     */
    private fun putShopConfiguration() {
        backend.putShopSetting(SHOP_ID, "full_setting", mapOf(
            "shop_id" to SHOP_ID,
            "operate_setting" to mapOf("shift_feature_status" to "inactivated"),
            "payment_setting" to mapOf("currency_setting" to mapOf("currency" to "USD")),
        ))
        backend.putShopSetting(SHOP_ID, "shop_setting", mapOf("setting" to mapOf("is_open" to true)))
    }

    /** Frames run only as the test's clock moves (see below), so each wait steps the clock. */
    private fun <T : Any> awaitStepping(what: String, probe: () -> T?): T =
        awaitOnMain(what) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()
        }

    /** The main screen, closed after the test so that its collectors and loops stop. */
    private var mainController: ActivityController<MainActivity>? = null

    @After
    fun runFramesAgain() {
        mainController?.let { it.pause().stop().destroy() }
        ShadowChoreographer.setPaused(false)
        // Compose's main-thread dispatcher (one for the whole JVM) asks for the next frame once and
        // asks again only after that frame has run; Robolectric drops the frames still waiting when
        // a test ends. The frame the paused clock held back is run here, or no screen of a later
        // test in this JVM would draw again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun refusedTokenOpensTokenInvalidScreen() {
        // A shop without PIN login, so that a refused token ends the session instead of locking
        // the screen for a PIN.
        backend.reset()
        backend.addShop(SHOP_ID, SHOP_NAME, SUPPLIER_ID, "US", false)
        seedDeliveryPlatforms()
        backend.addAccount(ACCOUNT, PASSWORD, SHOP_ID, "Owner", "login")

        putShopConfiguration()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        // The main screen keeps an animation running; frames then run only when the test's clock
        // moves, so that setting the screen up ends.
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        mainController = controller
        val main = controller.get()
        // The main screen listens for the token's state once its session is restored (READY).
        awaitStepping("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }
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
