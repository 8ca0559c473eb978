package com.fensaren.module_home.new_ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.common.util.TimeFormatUtil
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The subscription check the home page runs (its banner, VersionOverDueView): a version past its
 * expiry shows the expired banner, one that expires today shows the reminder, and a version the
 * server marks expired counts as expired even while its date is still ahead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class HomeVersionBannerTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
    }

    /** The server holds one version of the shop; the app's cached copy (one per process) is dropped. */
    private fun version(name: String, expireAt: Long, status: String) {
        backend.putShopSetting("shop-1", "shop_versions", listOf(mapOf(
            "shop_id" to "shop-1", "version_name" to name, "expire_at" to expireAt.toString(), "status" to status,
        )))
        ShopUtil.shopVersion = null
    }

    @Test
    fun expiredAndExpiringVersionsShowTheirBanner() {
        val vm = HomeGraph.viewModel(app, NewHomeViewModel::class.java)
        val banner = vm.versionInfo
        val today = TimeFormatUtil.getTodayStartMillis()

        version("Pro", today - day, "active")
        vm.getShopVersion()
        HomeGraph.awaitOnMain("the expired banner") { true.takeIf { banner.isLoading.value && banner.postcode.value == "Pro" } }
        assertTrue(banner.isDefault.value)

        version("Basic", today, "active")
        vm.getShopVersion()
        HomeGraph.awaitOnMain("the reminder") { true.takeIf { banner.isLoading.value && banner.postcode.value == "Basic" } }
        assertFalse(banner.isDefault.value)
        assertEquals(0L, banner.addressId.value)

        version("Plus", today + 30 * day, "expired")
        vm.getShopVersion()
        // The expired branch sets isDefault before isLoading: both are awaited.
        HomeGraph.awaitOnMain("the expired banner of a closed version") {
            true.takeIf { banner.isDefault.value && banner.isLoading.value && banner.postcode.value == "Plus" }
        }
    }
}
