/*
 * Drives the shift-change screen and settles PAX terminal batches. batchClose asks the
 * PaxSiPayManager to close one terminal's batch and compares the result with the amount and count
 * already cached for that terminal in terminalItems. It then sets that terminal's observable
 * result flags and uploads a TransactionSettleUpdateModel through ChangeScheduleRepository. Every
 * path ends in one ErrorReporter.report call carrying the log text built along the way, together
 * with the shop name and store code. launchInitialLoad runs startScheduledTasks, loadTransactions
 * and SchedulerDelay.delay in that order inside viewModelScope, so the sequence stops when the
 * ViewModel is cleared.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.logError
import parsing.parseAmount
import parsing.parseCount
import pax.PaxSiPayManager
import user.UserRepository
import reporting.ErrorReporter
import scheduler.SchedulerDelay
import app.common.util.ToastUtil

class ShiftViewModel @Inject constructor(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cacheStore: UserRepository,
) : ViewModel(), DefaultLifecycleObserver {

    val screenState: MutableState<*>

    val auxiliaryScreenState: MutableState<*>

    /**
     * Equality covers shopId and the shiftIds list, which compares element by element and in
     * order, so [1, 2] and [2, 1] are different keys and null ids are allowed.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<Long?>,
    )

    /**
     * Suspends, so it must be called from a coroutine. activity goes straight to the PAX batch
     * close, and isAuto only picks the type string, auto or manual, in every record uploaded.
     */
    suspend fun batchClose(
        activity: Activity,
        paxSiPayManager: PaxSiPayManager,
        model: ThirdPartyTerminalItemModel,
        isAuto: Boolean,
    ) {
        var logData = ""
        // Expected totals come from the cached terminal entry matched by terminal_id. When no
        // entry matches or it has no payModel, both expected values fall back to 0.
        val terminalItem = terminalItems.find { it.terminal_id == model.terminal_id }
        val payment = terminalItem?.payModel
        val batchCloseTotalAmount = payment?.transactionAmount ?: 0
        // A count that is null or not numeric, such as "12a", becomes 0 instead of throwing, while
        // "12" gives 12.
        val batchCloseTotalCount = payment?.transactionCount?.toIntOrNull() ?: 0

        val batchResult = paxSiPayManager.batchClose(activity)

        if (batchResult.isSuccess) {
            // The non-null assertion relies on being inside the isSuccess branch.
            val response = batchResult.getOrNull()!!
            // Actual totals are parsed from the terminal response and the whole response is kept
            // as JSON in settleFile, so expected and actual figures sit side by side in one
            // record.
            val databaseItem = TransactionSettleUpdateModel(
                type = if (isAuto) "auto" else "manual",
                expectedTotalAmount = batchCloseTotalAmount,
                expectedTotalCount = batchCloseTotalCount,
                terminalId = model.terminal_id,
                terminalCode = model.terminal_name.orEmpty(),
                actualTotalAmount = parseAmount(response.totalAmount),
                actualTotalCount = parseCount(response.totalCount),
                paymentType = "pax_si",
                paymentGateway = "payments_hub",
                settleFile = GsonUtils.toJson(response),
                state = "success",
                error = "",
            )
            // The terminal is marked successful before the upload. A failed upload therefore still
            // leaves it shown as closed, and only the failure toast and the log text say
            // otherwise.
            terminalItems.find { it.terminal_id == model.terminal_id }?.let {
                it.batchResult.value = true
                it.errorResult.value = ""
            }
            // 1. upload batch close model
            val updateResult = changeScheduleRepository.updateTransactionSettle(
                shopId = ShopUtil.getShopId2(shopRepository),
                requests = listOf(databaseItem),
            )
            if (updateResult.isSuccess) {
                logData = "BatchClose Success !"
            }

            // onFailure runs only when the upload failed, so exactly one of the two logData
            // assignments applies.
            updateResult.onFailure {
                ToastUtil.showFailure()
                logData =
                    "BatchClose success but update result failed, e：$it, code：${it.cause}，msg：${it.message}"
            }
        } else {
            val error = batchResult.exceptionOrNull()!!

            // 2.1 Handle NOT FOUND Exception
            if ((error is PaxBatchCloseException) && ((error as PaxBatchCloseException).code == "100023") && ((error as PaxBatchCloseException).msg == "NOT FOUND")) {
                // A batch-close error with that code and the message NOT FOUND is treated as a
                // completed close with nothing to settle. Actual totals are recorded as 0 with
                // state success and no settleFile, while the expected totals still carry the
                // cached figures.
                val databaseItem = TransactionSettleUpdateModel(
                    type = if (isAuto) "auto" else "manual",
                    expectedTotalAmount = batchCloseTotalAmount,
                    expectedTotalCount = batchCloseTotalCount,
                    terminalId = model.terminal_id,
                    terminalCode = model.terminal_name.orEmpty(),
                    actualTotalAmount = 0,
                    actualTotalCount = 0,
                    paymentType = "pax_si",
                    paymentGateway = "payments_hub",
                    state = "success",
                    error = "",
                )
                terminalItems.find { it.terminal_id == model.terminal_id }?.let {
                    it.batchResult.value = true
                    it.errorResult.value = ""
                }

                // 1. upload batch close model
                val updateResult = changeScheduleRepository.updateTransactionSettle(
                    shopId = ShopUtil.getShopId2(shopRepository),
                    requests = listOf(databaseItem),
                )
                if (updateResult.isSuccess) {
                    ToastUtil.showPlainToast("PaxBatchCloseException, No transaction to batchClose!")
                    logData =
                        "PaxBatchCloseException - Not Found Exception, updateTransactionSettle success, e：$error, code：${(error as PaxBatchCloseException).code}，msg：${(error as PaxBatchCloseException).msg}"
                }
                updateResult.onFailure {
                    ToastUtil.showFailure()
                    logData =
                        "PaxBatchCloseException -Not Found Exception, updateTransactionSettle fail, e：$it, code：${it.cause}，msg：${it.message}"
                }
            }
            // 2.2 Handle Common Exception
            else {
                // Any other error, PAX or not, is logged and recorded through
                // uploadSettlementRecord. The terminal's flags are left unchanged here, and the
                // error text passed on is null for non-PAX exceptions.
                logError(error)
                // A PaxException supplies its own code and msg, while other throwables fall back
                // to cause and message.
                if (error is PaxException) {
                    logData =
                        "BatchClose failed, e：$error, code：${error.code}，msg：${error.msg}"
                } else {
                    logData =
                        "BatchClose failed, e：$error, code：${error.cause}，msg：${error.message}"
                }
                uploadSettlementRecord(
                    isAuto = isAuto,
                    state = 6,
                    model = model,
                    error = (error as? PaxException)?.msg,
                )
            }
        }

        // Runs after every branch, so one report is sent per batch close whatever the outcome.
        ErrorReporter.report(
            "PAX",
            mapOf(
                "data" to logData,
                "shopName" to ShopUtil.getShopName(shopRepository),
                "shopStoreCode" to ShopUtil.getStoreCode(shopRepository),
                "model" to model,
            ),
        )
    }

    /**
     * Each call launches a new coroutine, so calling it twice runs the whole sequence twice.
     */
    fun launchInitialLoad() {
        viewModelScope.launch {
            startScheduledTasks()
            loadTransactions()
            SchedulerDelay.delay()
        }
    }
}
