/*
 * Ends a cash-register shift by comparing the cash entered on a calculator with the shift's
 * expected cash. loadStat selects the shift, stores its expected cash and opens the dialog with a
 * cleared calculator. updateDifference and getInputAmount turn the calculator state into the shown
 * difference. endShift sends actual and expected money to the repository and updates the dialog
 * and success flags from the result. When the repository reports
 * ChangeScheduleHadCurrentShiftException, it also emits a signal on the login event flow.
 */
package com.fensaren.module_home.change_schedule.getoff

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.ext.emitAndAwait
import app.calculator.keyboard.CalculatorInputController
import app.flow.signal.EventFlows
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.nav.login.LoginNavigator
import app.user.auth.UserRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R

class IxriToViewModel(
    private val loginService: UserRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /** Is the end shift dialog showing or not */
    var showEndShiftDialog: Boolean by mutableStateOf(false)

    /** Selected shift */
    var selectedShift: ShiftInfoItemModel? by mutableStateOf(null)

    /** Is shift end succeeded or not */
    var endShiftSucceeded: Boolean by mutableStateOf(false)

    var calculatorState: MutableState<CalculatorOutputModel> = mutableStateOf(CalculatorOutputModel())
        private set

    /** Amount expected in the end of shift */
    var expectedAmount: Long by mutableStateOf(-1L)

    /** Difference between expected and input amounts */
    var differenceAmount: Long by mutableStateOf(-1L)

    fun updateDifference() {
        // An empty input, returned as -1, counts as 0. With expected 500, empty input gives -500
        // and input 700 gives 200.
        differenceAmount = (if (getInputAmount() >= 0) getInputAmount() else 0) - expectedAmount
    }

    fun getInputAmount(): Long {
        // -1 means nothing has been entered yet. It is distinct from a real entry of 0.
        return if (calculatorState.value.calculatorValue.value.isNotEmpty()) {
            CalculatorInputController.computeValueId(calculatorState.value)
        } else {
            -1L
        }
    }

    fun getShowText(): String {
        val showText = calculatorState.value.showText.value
        return if (showText.isEmpty()) "" else showText.toString()
    }

    /**
     * Call interface to end shift
     */
    fun endShift() {
        viewModelScope.launch {
            // Current entered amount
            val difference: Long = CalculatorInputController.computeValueId(calculatorState.value)
            changeScheduleRepository.shiftEnd(
                actualMoney = difference,
                expectedMoney = expectedAmount,
                shiftId = selectedShift?.id ?: "",
                shopId = ShopUtil.getShopId(shopRepository),
            ).also {
                if (it.isSuccess) {
                    showEndShiftDialog = false
                    endShiftSucceeded = true
                } else {
                    // For this exception the user sees the already-ended message and the dialog
                    // closes. endShiftSucceeded stays false, and the login event signal is emitted
                    // instead.
                    if (it.exceptionOrNull() is ChangeScheduleHadCurrentShiftException) {
                        ToastUtil.showFailureIcon(R.string.shift_end_has_ended)
                        showEndShiftDialog = false
                        endShiftSucceeded = false
                        endShiftSuccess()
                    } else {
                        // For any other failure, the dialog and the flags keep their current
                        // values.
                        ToastUtil.showFailure()
                    }
                }
            }
        }
    }

    /**
     * Emit an end shift succeeded signal
     */
    fun endShiftSuccess() {
        viewModelScope.launch {
            // Runs in its own coroutine, so endShift does not wait for this emission to complete.
            EventFlows.loginEvents.emitAndAwait(true)
        }
    }

    /**
     * Log out
     */
    fun logout() {
        viewModelScope.launch {
            // The session is logged out before the login page is shown.
            loginService.logout()
            LoginNavigator.showLoginPage(true)
        }
    }

    /**
     * Takes the shift to end: its expected cash is what the counted cash is compared with; with
     * isEnd the end-shift dialog opens on it.
     */
    fun loadStat(model: ShiftInfoItemModel?, isEnd: Boolean = true) {
        selectedShift = model
        // A null model or a missing cash summary gives an expected amount of 0. The difference is
        // reset to -1 until updateDifference runs again.
        expectedAmount = model?.cashDrawerSummary?.expectedCash ?: 0L
        differenceAmount = -1L
        if (isEnd) {
            showEndShiftDialog()
        }
    }

    fun showEndShiftDialog() {
        viewModelScope.launch {
            // Starting with a new CalculatorOutputModel clears any amount entered for a previous
            // shift before the dialog appears.
            calculatorState.value = CalculatorOutputModel()
            showEndShiftDialog = true
        }
    }
}
