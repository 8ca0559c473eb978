package com.fensaren.calrilio.main.electronic_scale

import androidx.lifecycle.ViewModelProvider
import app.scale.ScaleState
import com.example.scaler.AclasScaler
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The electronic scale from its settings: a scale picked among the attached ones is saved, the
 * main screen connects to it (through the app's "event_electronic_scale") and reads the weight put
 * on it, not that of the other scale; a picked scale unplugged before the list is scanned again
 * leaves none picked; with no scale attached nothing is saved and the settings ask for one. The
 * unit conversions the scale shows are those of the shop the app works in, after a switch too.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ElectronicScaleTest : MainScreenTestBase() {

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
        val main = openMainScreen()
        // The main screen's collectors (the scale's events among them) start once its state is READY.
        awaitReady(main)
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
    fun aPickedScaleUnpluggedBeforeTheListOpensAgainLeavesNoScalePicked() {
        AclasScaler.attach("/dev/ttyS1", "AC-100", 15.0)
        AclasScaler.attach("/dev/ttyUSB0", "AC-200", 30.0)
        val main = signedInMainScreen()
        val settings = ViewModelProvider(main)[ElectronicScaleSettingViewModel::class.java]

        settings.loadData(main)
        settings.getDeviceIndex().value = 1
        // Unplugged, then the device list is opened again, which scans afresh.
        AclasScaler.detach("/dev/ttyUSB0")
        settings.loadDevices(main)

        assertEquals(main.getString(R.string.common_select), settings.selectedDeviceName())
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

    @Test
    fun theUnitConversionsAreThoseOfTheShopTheAppWorksIn() {
        backend.addShop("shop-2", "Harbour Cafe", SUPPLIER_ID, "US", false)
        backend.putShopSetting(SHOP_ID, "unit_conversions", listOf(mapOf("from_unit_name" to "kg", "to_unit_name" to "lb", "convert_ratio" to "2.2046")))
        backend.putShopSetting("shop-2", "unit_conversions", listOf(mapOf("from_unit_name" to "g", "to_unit_name" to "oz", "convert_ratio" to "0.0353")))
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Cashier", "login")))
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        val scale = ViewModelProvider(host)[ElectronicScaleViewModel::class.java]

        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        scale.loadItems()
        assertEquals(listOf("kg"), awaitOnMain("the first shop's conversions") { ScaleState.unitConversions.value }.map { it.from_unit_name })

        // The app switches to the supplier's other shop.
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-2", supplierId = SUPPLIER_ID)
        scale.loadItems()
        assertEquals(listOf("g"), awaitOnMain("the second shop's conversions") { ScaleState.unitConversions.value }.map { it.from_unit_name })
    }
}
