package com.fensaren.calrilio.main.electronic_scale

import androidx.lifecycle.ViewModelProvider
import app.scale.ScaleState
import com.example.scaler.AclasScaler
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_login.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The electronic scale from its settings: a scale picked among the attached ones is saved, the
 * main screen connects to it (through the app's "event_electronic_scale") and reads the weight put
 * on it, not that of the other scale; with no scale attached nothing is saved and the settings
 * ask for one.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ElectronicScaleTest : StartTestBase() {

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

    @Before
    fun noScaleAttached() {
        AclasScaler.reset()
    }

    @After
    fun unplugScales() {
        AclasScaler.reset()
    }

    private fun signedInMainScreen(): MainActivity {
        // A shop without PIN login, so the main screen opens unlocked.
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
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { mainController = it }.get()
        // The main screen's collectors (the scale's events among them) start once its state is READY.
        awaitStepping("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }
        return main
    }

    @Test
    fun aSavedScaleConnectsAndReportsItsWeight() {
        AclasScaler.attach("/dev/ttyS1", "AC-100", 15.0)
        AclasScaler.attach("/dev/ttyUSB0", "AC-200", 30.0)
        val main = signedInMainScreen()
        val settings = ViewModelProvider(main)[ElectronicScaleSettingViewModel::class.java]

        settings.loadData(main)
        assertEquals(listOf("/dev/ttyS1", "/dev/ttyUSB0"), settings.getDeviceList().toList())
        settings.getEnabled().value = true
        settings.getDeviceIndex().value = 1
        settings.save(main)

        awaitStepping("the scale connected") { ScaleState.connectedState.value.takeIf { it } }
        AclasScaler.place("/dev/ttyUSB0", 1.254)
        assertEquals(1.254, awaitStepping("the weight") { ScaleState.weightInfo.value?.takeIf { it.netWeight > 0 } }.netWeight, 0.0)
        AclasScaler.place("/dev/ttyS1", 9.0)
        assertEquals(1.254, ScaleState.weightInfo.value!!.netWeight, 0.0)
    }

    @Test
    fun withNoScaleAttachedNothingIsSaved() {
        val main = signedInMainScreen()
        val settings = ViewModelProvider(main)[ElectronicScaleSettingViewModel::class.java]

        settings.loadData(main)
        settings.save(main)

        assertEquals(main.getString(R.string.scale_save_and_connect_tips), awaitStepping("the tip") { latestToastText() })
        assertFalse(ScaleState.connectedState.value)
    }
}
