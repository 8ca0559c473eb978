package com.fensaren.module_delivery.stores_status

import androidx.lifecycle.ViewModelProvider
import app.dralarel.api.DralaRelUserManager
import app.print2.DataCacheUtil
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * Pausing and opening a GoFood store from the stores status screen: a pause for some minutes shows
 * the store as paused with its reopening time, opening it again shows it open; a store GoFood
 * doesn't let this merchant change is refused as not permitted. The screen's refresh indicator
 * stops when the shop's delivery setting fails to load.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoFoodStoreStatusTest : StartTestBase() {

    @Before
    fun signedInToGoFood() {
        // Signed in to the shop as well: the screen loads the shop's delivery setting from the
        // backend, and a refused app token cancels every request in flight (TokenManager), the
        // store's pause among them.
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        backend.delivery.addGoFoodMerchant("81234567", RESTAURANT, "R-1", "Warung Sari")
        backend.delivery.addGoFoodMerchant("81100000", "gofood-merchant-2", "R-2", "Kopi Dua")
        runBlocking { DralaRelUserManager.saveUuid(RESTAURANT) }
        DeliveryTokenStore.markValid(Platform.dralarel)
    }

    private fun statusOnScreen(): DralaRelStatusViewModel {
        val screen = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup().get()
        return ViewModelProvider(screen)[DralaRelStatusViewModel::class.java]
    }

    private fun DralaRelStatusViewModel.shownStatus(expected: ShopStatus): ShopStatus {
        dralaRelShopStatus(RESTAURANT)
        return awaitOnMain("the store shown as $expected") { shopStatusMap[RESTAURANT]?.shopStatus?.takeIf { it == expected } }
    }

    @Test
    fun aPausedStoreShowsItsReopeningAndOpensAgain() {
        val status = statusOnScreen()

        status.closeOrOpenShop(true, 30)
        awaitOnMain("the pause") { backend.delivery.byPhone("81234567").openStatus.takeIf { it == "FORCE_CLOSED_TEMPORARILY" } }
        assertEquals(ShopStatus.Paused, status.shownStatus(ShopStatus.Paused))
        assertTrue(status.shopStatusMap[RESTAURANT]!!.reopeningTime.isNotBlank())
        assertEquals("OPEN", backend.delivery.byPhone("81100000").openStatus)

        status.closeOrOpenShop(false)
        awaitOnMain("the opening") { backend.delivery.byPhone("81234567").openStatus.takeIf { it == "OPEN" } }
        assertEquals(ShopStatus.Normal, status.shownStatus(ShopStatus.Normal))
        assertFalse(status.noPermission.value)
    }

    @Test
    fun aStoreGoFoodRefusesIsNotPermitted() {
        runBlocking { DralaRelUserManager.saveUuid("someone-elses-restaurant") }
        val status = statusOnScreen()

        status.closeOrOpenShop(true, 30)
        awaitOnMain("the refusal") { status.noPermission.value.takeIf { it } }
        assertEquals("OPEN", backend.delivery.byPhone("81234567").openStatus)
    }

    @Test
    fun theRefreshIndicatorStopsWhenTheDeliverySettingFailsToLoad() {
        // The shop has no delivery setting at the backend, so its load fails.
        DataCacheUtil.clearCache()
        val screen = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup().get()
        val accounts = ViewModelProvider(screen)[DeliveryAccountViewModel::class.java]

        awaitOnMain("the setting's load to end") { accounts.deliverySettingLoadState.value.takeIf { it == LoadState.Completed } }
        assertFalse(accounts.swipeRefreshState.isRefreshing)
    }

    companion object {
        const val RESTAURANT = "gofood-merchant-1"
    }
}
