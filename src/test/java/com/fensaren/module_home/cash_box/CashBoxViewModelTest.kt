package com.fensaren.module_home.cash_box

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import app.router.Router
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.R
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The cash box's pay in and pay out with a reason (CashBoxFragment's job): the page's pay in
 * button opens the pay in dialog, where a reason is picked (or added) and an amount keyed in; an
 * operation is sent with the shop, the amount, pay_in or pay_out and the chosen reason (its enum,
 * else its name), the server keeps it and the page's totals show it; while the shop has no open
 * shift the server answers 28008 and the page shows the "shift has not started" dialog instead of
 * a failure toast. A recorded operation opens the cash drawer, except the very first time.
 */
@RunWith(CalriLioTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class CashBoxViewModelTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var shiftId: String
    private lateinit var viewModel: CashBoxViewModel

    @Before
    fun start() {
        backend.putShopSetting(SHOP_ID, "operate_setting", mapOf("shift_feature_status" to "activated"))
        val staff = HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID), "Mia")
        // What the server holds: the shop's open shift.
        shiftId = backend.shifts.startShift(SHOP_ID, staff, 0L).id
        viewModel = HomeGraph.viewModel(app, CashBoxViewModel::class.java)
        // The history list's query exists once the page has asked for it.
        viewModel.getCashOperationList()
        idle { true }
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
    }

    private fun idle(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openBoxCalls() = backend.received().count { it.path.endsWith("cloud_printer/open_box") }

    private fun operations() = backend.shifts.cashOperations(SHOP_ID).map { listOf(it.type, it.amount.toString(), it.notes) }

    @Test
    fun payInAndOutWithReason_thenPayOutWithoutOpenShift() {
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 5000L, app)
        idle { operations().size == 1 }
        viewModel.submitCashOperation(PayInOutOptionList(name = "Supplier delivery", enum = ""), "pay_out", 1250L, app)
        idle { operations().size == 2 }
        assertEquals(
            listOf(listOf("pay_in", "5000", "routine_deposit"), listOf("pay_out", "1250", "Supplier delivery")),
            operations()
        )
        assertFalse(viewModel.isShiftNotOpen())
        // Each recorded operation opens the drawer, but the very first open only clears the
        // first-open flag: the second one reaches the drawer behind the shop's printers.
        idle { openBoxCalls() == 1 }
        assertEquals(1, openBoxCalls())

        // The shift is closed on the server: the next operation is refused and asks for a shift.
        backend.shifts.endShift(SHOP_ID, shiftId, 0L)
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 700L, app)
        idle { viewModel.isShiftNotOpen() }
        assertTrue(viewModel.isShiftNotOpen())
        assertEquals(2, operations().size)
    }

    @Test
    fun thePayInButtonOpensThePayInDialog_whosePayInTheServerKeepsAndThePageTotals() {
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup()
        val page = Router.navigation("/module_home/cash_box") as CashBoxFragment
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val inDialog = hasAnyAncestor(isDialog())
        val payIn = app.getString(R.string.shift_cash_pay_in)
        compose.onNodeWithText(payIn).performClick()
        compose.onNode(hasText(payIn) and inDialog).assertExists()

        // The shop has no pay in reasons yet: one is added in the dialog and picked; the keypad
        // takes the amount in cents (20.00).
        compose.onNode(hasText(app.getString(R.string.common_add)) and inDialog).performClick()
        compose.onNode(hasSetTextAction() and inDialog).performTextInput("Float")
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and inDialog).performClick()
        compose.onNode(hasText("Float") and inDialog).performClick()
        for (key in listOf("2", "0", "0", "0", app.getString(R.string.calculator_done))) {
            compose.onNode(hasText(key) and inDialog).performClick()
        }
        idle { operations().isNotEmpty() }
        assertEquals(listOf(listOf("pay_in", "2000", "Float")), operations())
        val totalPayIn = hasText(app.getString(R.string.shift_cash_total_pay_in), substring = true) and hasText("20.00", substring = true)
        compose.waitUntil(5_000) { compose.onAllNodes(totalPayIn).fetchSemanticsNodes().isNotEmpty() }
        host.pause().stop().destroy()
    }
}
