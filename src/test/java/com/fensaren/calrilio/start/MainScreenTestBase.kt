package com.fensaren.calrilio.start

import android.os.Looper
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.module_login.ui.LoginActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * What the tests of the main screen share: account login to the main screen that it leads to, the
 * shop's configuration that the main screen restores its session from, and waits that step the
 * clock (the main screen keeps drawing: its restore spinner, the customer display's reloads, so its
 * frames run only as the test's clock moves). The main screen is closed after each test.
 */
abstract class MainScreenTestBase : StartTestBase() {

    /** The main screen, closed after the test so that its collectors and loops stop. */
    private var mainController: ActivityController<MainActivity>? = null

    @After
    fun closeMainScreen() {
        mainController?.let { it.pause().stop().destroy() }
        ShadowChoreographer.setPaused(false)
        // Compose's main-thread dispatcher (one for the whole JVM) asks for the next frame once and
        // asks again only after that frame has run; Robolectric drops the frames still waiting when
        // a test ends. The frame the paused clock held back is run here, or no screen of a later
        // test in this JVM would draw again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * The shop's configuration that the main screen restores its session from (its runtime
     * check asks for the operate and payment settings, the shop's currency and its order setting).
     */
    protected fun putShopConfiguration() {
        backend.putShopSetting(SHOP_ID, "full_setting", mapOf(
            "shop_id" to SHOP_ID,
            "operate_setting" to mapOf("shift_feature_status" to "inactivated"),
            "payment_setting" to mapOf("currency_setting" to mapOf("currency" to "USD")),
        ))
        backend.putShopSetting(SHOP_ID, "shop_setting", mapOf("setting" to mapOf("is_open" to true)))
    }

    /** Waits for [probe] on the main looper, moving the clock by a frame or so at each try. */
    protected fun <T : Any> awaitStepping(what: String, probe: () -> T?): T =
        awaitOnMain(what) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()
        }

    /**
     * Logs in with the account on the login screen and opens the screen that login starts, the main
     * screen, with its frames paused (they run as the clock moves: see [awaitStepping]).
     */
    protected fun openMainScreen(): MainActivity {
        putShopConfiguration()
        logInWithAccount(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        return openStartedMainScreen()
    }

    /** Opens the screen that a login started, the main screen, with its frames paused. */
    protected fun openStartedMainScreen(): MainActivity {
        val toMain = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { mainController = it }.get()
    }

    /** The login screen's user signs in with the shop's account (its fields, then its login button's action). */
    protected fun logInWithAccount(login: LoginActivity) {
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
    }

    /** The main screen's collectors start once its session is restored (READY). */
    protected fun awaitReady(main: MainActivity) {
        awaitStepping("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }
    }
}
