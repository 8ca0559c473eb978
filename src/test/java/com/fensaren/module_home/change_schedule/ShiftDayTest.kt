package com.fensaren.module_home.change_schedule

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import app.calculator.keyboard.CalculatorInputController
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.change_schedule.model.isClockIn
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.attendance.AttendanceViewModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * A staff member's shift through the program's own view models and the backend stand-in: the shift
 * started on the shift page, 20.00 paid into the cash box, a clock in with the PIN, the shift ended
 * with the cash it expects counted; the shift history then lists the shift with its 20.00 paid in,
 * and the attendance list shows the staff member clocked in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ShiftDayTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val models = mutableListOf<androidx.lifecycle.ViewModel>()

    private fun <T : androidx.lifecycle.ViewModel> viewModel(type: Class<T>): T = HomeGraph.viewModel(app, type).also { models += it }

    private class Presenter<T : Any> : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }

    /** The items a paged list shows once its first page has come. */
    private fun <T : Any> shown(owner: androidx.lifecycle.ViewModel, flow: Flow<androidx.paging.PagingData<T>>): List<T> {
        val presenter = Presenter<T>()
        val job = owner.viewModelScope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        HomeGraph.awaitOnMain("the list's first page") { presenter.snapshot().items.takeIf { it.isNotEmpty() } }
        job.cancel()
        return presenter.snapshot().items
    }

    @After
    fun close() {
        models.forEach { it.viewModelScope.cancel() }
        ShopUtil.shopModelItem = null
        ShopSettingsState.userFlow.value = null
    }

    @Test
    fun startPayInClockInAndEnd_thenTheHistoryAndAttendanceShowIt() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
        val ana = HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Ana")
        ShopSettingsState.userFlow.value = User(shopId = "shop-1", supplierId = "supplier-1")

        val shifts = viewModel(ShiftViewModel::class.java)
        shifts.startShift(0L) {}
        val started = HomeGraph.awaitOnMain("the shift started") { shifts.shiftList.singleOrNull() }

        val cashBox = viewModel(CashBoxViewModel::class.java)
        cashBox.getCashOperationList()
        cashBox.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 2000L, app)
        HomeGraph.awaitOnMain("the pay in") { backend.shifts.cashOperations("shop-1").singleOrNull() }

        val attendance = viewModel(AttendanceViewModel::class.java)
        attendance.initAttendanceStatusPage(ana.userId)
        HomeGraph.awaitOnMain("Ana's attendance") { attendance.attendanceStatusState.value }
        "1357".forEach { attendance.onPinDigitEntered(it.toString()) }
        HomeGraph.awaitOnMain("the clock in") { attendance.clockSuccessVisible.value.takeIf { it } }

        // The shift page reloads the shift, which now expects the 20.00 in the drawer; it is counted and ended.
        shifts.viewModelScope.launch { shifts.queryCurrentShift(false) }
        val current = HomeGraph.awaitOnMain("the shift's figures") {
            shifts.shiftList.singleOrNull()?.takeIf { it.cashDrawerSummary?.expectedCash == 2000L }
        }
        val end = viewModel(IxriToViewModel::class.java)
        shifts.handleShiftSelection(end, current)
        HomeGraph.awaitOnMain("the end-shift dialog") { end.showEndShiftDialog.takeIf { it } }
        listOf("2", "0", "00").forEach {
            CalculatorInputController().handleKeyInput(end.calculatorState.value, if (it == "00") 100 else it.toInt(), it)
        }
        end.endShift()
        HomeGraph.awaitOnMain("the shift ended") { end.endShiftSucceeded.takeIf { it } }

        shifts.queryHistoryShift()
        val history = shown(shifts, HomeGraph.awaitOnMain("the shift history") { shifts.shiftPagingFlow })
        assertEquals(listOf(started.id), history.map { it.id })
        assertEquals(listOf(2000L), history.map { it.cashDrawerSummary?.payIn })
        assertEquals(listOf(2000L), history.map { it.cashDrawerSummary?.actualEndCash })

        attendance.initAttendanceStaffListPage()
        val staff = shown(attendance, HomeGraph.awaitOnMain("the attendance list") { attendance.pagingData })
        assertEquals(listOf("Ana" to true), staff.map { it.nickname to it.isClockIn() })
    }
}
