package com.fensaren.module_home.new_ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.navigation.account.AccountMenuState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * The upgrade check the home runs: no rule from the server shows nothing; a rule shows its popup;
 * once the user closes a rule that may be closed it stays closed for that user, while a rule that
 * may not be closed shows again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class UpgradeCheckTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Mia")
        AccountMenuState.contentText.value = "u-1"
    }

    private fun check(vm: NewHomeViewModel) {
        vm.upgradePopup = null
        runBlocking { vm.versionUpgradeCheck() }
        HomeGraph.awaitOnMain("the upgrade check") { vm.upgradePopup }
    }

    private fun rule(canClose: Boolean) = mapOf(
        "id" to "r-1", "popup_text" to "A new version is out", "button_text" to "Update",
        "button_event" to "redirect", "button_link" to "https://example.test/update", "can_close" to canClose,
    )

    @Test
    fun aClosableRuleStaysClosedForTheUser() {
        val vm = HomeGraph.viewModel(app, NewHomeViewModel::class.java)

        check(vm)
        assertFalse(vm.upgradePopupVisible)

        backend.putShopSetting("shop-1", "upgrade_popup_rule", rule(canClose = true))
        check(vm)
        assertTrue(vm.upgradePopupVisible)
        assertEquals("A new version is out", vm.upgradePopup?.rule?.popupText)

        vm.setRuleRemindManualClosed()
        HomeGraph.awaitOnMain("the dismissal") {
            PreferenceStore.get(app, "user_u-1_ver_r-1", false).takeIf { it }
        }
        check(vm)
        assertFalse(vm.upgradePopupVisible)

        backend.putShopSetting("shop-1", "upgrade_popup_rule", rule(canClose = false))
        check(vm)
        assertTrue(vm.upgradePopupVisible)
    }
}
