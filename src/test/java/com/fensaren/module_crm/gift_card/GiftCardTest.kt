package com.fensaren.module_crm.gift_card

import androidx.activity.ComponentActivity
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.CrmGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore

/**
 * Gift cards at the cashier: a card's balance page opens for a card the company holds, and not
 * for one it doesn't (back to the choice) nor a frozen one; a card sold from a new digital number
 * goes back to the order with the denomination chosen; a card already in the cart is refused
 * without asking the server.
 */
@RunWith(CalriLioTestRunner::class)
class GiftCardTest : StartTestBase() {

    @Before
    fun signedInWithCards() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Cashier", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        ShopUtil.shopFullSetting = null
        backend.putShopSetting(
            SHOP_ID, "full_setting", mapOf(
                "shop_id" to SHOP_ID,
                "gift_card_setting" to mapOf(
                    "is_open" to true,
                    "denomination_setting" to mapOf(
                        "denomination_list" to listOf(5_000, 10_000),
                        "custom_denomination" to mapOf("is_open" to true),
                    ),
                ),
            )
        )
        backend.giftCards.putCard(SUPPLIER_ID, "1234567890", "physical", "active", 2_500)
        backend.giftCards.putCard(SUPPLIER_ID, "5555000011", "physical", "frozen", 0)
        backend.giftCards.putCard("supplier-2", "7777000022", "physical", "active", 9_900)
    }

    private fun page(request: GiftCardRequestModel): Pair<GiftCardViewModel, ComponentActivity> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val vm = CrmGraph.viewModel(app, GiftCardViewModel::class.java)
        vm.loadGiftCardPage(activity, request)
        awaitOnMain("the gift card page") { vm.getLoadState().value.takeIf { it == LoadState.Completed } }
        return vm to activity
    }

    private fun queried(): List<String?> =
        backend.received().filter { it.path.endsWith("gift_card/b/v1/card/query") }.map { it.param("card_number") }

    @Test
    fun aHeldCardShowsItsBalancePageAndOthersDoNot() {
        val (vm, _) = page(GiftCardRequestModel("GiftCardTypeCheckBalance"))
        assertEquals(listOf(5_000L, 10_000L, -1L), vm.getDenominations())

        vm.queryCard("physical", "1234-5678-90")
        awaitOnMain("the balance page") { vm.getPageState().value.takeIf { it == "ViewPageCheckBalance" } }
        assertEquals("1234567890", vm.getCardDetail()?.card_number)

        // Another company's card is not this company's: back to the choice.
        vm.queryCard("physical", "7777000022")
        awaitOnMain("the choice page") { vm.getPageState().value.takeIf { it == "ViewPageSelect" } }

        vm.queryCard("physical", "5555000011")
        awaitOnMain("the frozen card") { vm.getFrozenState().value.takeIf { it } }
        assertEquals("ViewPageSelect", vm.getPageState().value)
        assertEquals(listOf("1234567890", "7777000022", "5555000011"), queried())
        assertTrue(backend.received().filter { it.path.endsWith("card/query") }.all { it.param("company_id") == SUPPLIER_ID })
    }

    @Test
    fun aNewDigitalCardIsSoldForTheChosenAmountAndACartCardIsRefused() {
        val (vm, activity) = page(GiftCardRequestModel("GiftCardTypeSale", shopCartCardNumbers = listOf("1234567890")))

        vm.queryCard("physical", "1234567890")
        assertEquals(emptyList<String?>(), queried())

        vm.loadCardNumberFromCrm()
        awaitOnMain("the amount page") { vm.getPageState().value.takeIf { it == "ViewPageReload" } }
        assertEquals("8000000001", vm.getCardDetail()?.card_number)
        vm.setDenominationIndex(1)
        vm.finishWithResult()
        awaitOnMain("the page to close") { activity.isFinishing.takeIf { it } }

        val result = shadowOf(activity).resultIntent.getSerializableExtra("gift_card_result") as GiftCardResultModel
        val card = result.giftCardInfoModel!!
        assertEquals("8000000001", card.card_number)
        assertEquals("digital", card.card_type)
        assertEquals("sales", card.operate_type)
        assertEquals(10_000L, card.sales_amount)
        assertEquals(0L, card.reload_amount)
        assertNull(card.amount_can_sales)
    }

    @Test
    fun aCartCardTypedWithSeparatorsIsRefusedToo() {
        val (vm, _) = page(GiftCardRequestModel("GiftCardTypeSale", shopCartCardNumbers = listOf("1234567890")))

        vm.queryCard("physical", "1234-5678-90")
        assertNull(vm.getCardDetail())
        assertEquals(emptyList<String?>(), queried())
    }
}
