package com.fensaren.calrilio.main.store_manage.fragment

import androidx.lifecycle.ViewModelProvider
import app.navigation.ModuleNavigator
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The language setting page, opened by its route (/module_app/language_setting) on the main screen:
 * choosing French applies it to the app and stores its index for the next start.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanguageSettingTest : StartTestBase() {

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

    /**
     * The main screen keeps drawing (its restore spinner, the customer display's reloads): its
     * frames run only as the test's clock moves, so each wait steps the clock.
     */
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
    fun choosingALanguageAppliesAndStoresIt() {
        PreferenceStore.put(app, "preference_key_language_index", 0)
        putShopConfiguration()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { mainController = it }.get()
        awaitStepping("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }

        val page = ModuleNavigator.getLanguageSettingFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val viewModel = ViewModelProvider(page)[LanguageSettingViewModel::class.java]
        assertEquals(0, viewModel.selectedLanguageIndex.value)

        viewModel.selectedLanguageIndex.value = viewModel.languages.indexOf("Français")
        viewModel.saveLanguage(main)

        awaitStepping("the stored language") {
            PreferenceStore.get(app, "preference_key_language_index", 0).takeIf { it == 4 }
        }
        // The app's resources take the new locale once the configuration update has gone through.
        awaitStepping("the app in French") { LanguageUtils.getAppContextLanguage().language.takeIf { it == "fr" } }
    }
}
