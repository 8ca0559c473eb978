/*
 * Runs batch settlement for a third-party payment terminal during shift handling and holds the
 * Compose state that a shift screen reads. autoBatchSettlement first sets the terminal's address
 * and reads the device SN. It then asks the bar-tab repository whether that shop and SN have
 * uncaptured bar tabs, and connects to the device for settlement only if none are reported. A
 * manual (isClick) run reports each failure to the shift screen with a numeric code, emits the
 * settlement-error event and uploads a tracking record. An automatic run mostly marks the matching
 * terminalList entry instead.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftSummaryRes
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import dagger.hilt.android.lifecycle.HiltViewModel
import event.AppEventHub
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import user.UserRepository
import app.common.util.ToastUtil
import tracker.ErrorTracker

@HiltViewModel
class ShiftViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
    private val  cacheStore: UserRepository,
    private val  checkoutRepository: CheckoutRepository,
    private val  changeScheduleRepository: ChangeScheduleRepository,
    private val  printerRepository: PrinterRepository,
    private val  orderRepository: OrderRepository,
    private val  barTabRepository: BarTabRepository,
) : ViewModel(), DefaultLifecycleObserver {
    private var errorVisible: MutableState<Boolean> = mutableStateOf(false)

    private val errorMessage2: MutableState<String> = mutableStateOf("")

    private val warningVisible: MutableState<Boolean> = mutableStateOf(false)

    private val loadingState: MutableState<Boolean> = mutableStateOf(true)

    private val hasCurrentShiftState = mutableStateOf(false)

    private val shiftFeatureState = mutableStateOf(false)

    private val shiftUpdateState = mutableStateOf(false)

    private val batchState2 = mutableStateOf(false)

    /**
     * A snapshot-state list, so adding or removing terminals triggers recomposition on its own.
     */
    private val pendingItemsList = mutableStateListOf<ThirdPartyTerminalItemModel>()

    private val isPrintReady = mutableStateOf(false)

    private val selectedShift = mutableStateOf<ShiftSummaryRes?>(null)

    private val batchResult2  = mutableStateOf(false)

    private var isInitialized: Boolean = true

    private val remarkText: MutableState<String> = mutableStateOf("")

    private var collectJob: MutableSharedFlow<*>? = null

    private var lastSyncTime: Long = 0L

    /**
     * Returns the launched Job so the caller can wait for it or cancel it. The Job is also
     * cancelled when the ViewModel is cleared, because it runs in viewModelScope.
     */
    fun autoBatchSettlement(activity: Activity, model: ThirdPartyTerminalItemModel, isClick: Boolean): Job {
        return viewModelScope.launch {
            cashierState.setTerminalAddress(model.ip, model.port)
            // A failed init result and a null SN both become "", so the checks below only need
            // isBlank.
            suspend fun fetchSn(): String {
                val response: PaxInitResponse? = cashierState.initTerminal(activity).getOrNull()
                val sn = response?.sn ?: ""
                return sn
            }

            // Reads the shop name and store code at report time and uploads them under the given
            // scene tag: "PAX" on the automatic path and "AutoBatchSettlement" on the manual one.
            suspend fun logSnFailure(tag: String) {
                val shopName = ShopUtil.getShopName(shopRepository)
                val shopStoreCode = ShopUtil.getStoreCode(shopRepository)
                    ErrorTracker.track(
                        scene = tag,
                        eventData = mapOf(
                            "data" to "获取deviceSN失败",
                            "shopName" to shopName,
                            "shopStoreCode" to shopStoreCode
                        ),
                        upload = true
                    )
            }
            // 首次获取，手动触发时最多重试 5 次
            var sn = fetchSn()
            // Counting starts at 1 and stops before 6, so a blank SN on a manual run gets 5
            // retries one second apart: 6 reads and about 5 seconds of waiting in all. An
            // automatic run reads once.
            var retryCount = 1
            while (isClick && sn.isBlank() && retryCount < 6) {
                delay(1000)
                sn = fetchSn()
                retryCount++
            }
            // Both paths use code 1 and stop here without querying bar tabs. The manual path sends
            // the item before logging and also emits the error event, while the automatic path
            // logs first and passes isClick as false.
            if (sn.isBlank()) {
                if (isClick) {
                    //失败
                    sendTerminalItem(true, 1, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    logSnFailure("AutoBatchSettlement")
                } else {
                    logSnFailure("PAX")
                    sendTerminalItem(false, 1, model)
                }
                return@launch
            }
            // Uncaptured bar tabs are looked up per shop and per device SN, which is why a
            // non-blank SN is required before this point.
            val shopIdRes = ShopUtil.getShopId2(shopRepository)
            val batchRes = barTabRepository.hasUncapturedBarTabs(
                shopId = shopIdRes,
                sn = sn
            )

            if (batchRes.isSuccess) {
                // A null success value counts the same as false, so settlement goes ahead unless
                // the repository returns true.
                val isRefund = batchRes.getOrNull()
                // 没有未完结的预授权订单时才进行批量结算
                if (isRefund != true) {
                    if (isClick) {
                        // On a manual run, a terminal whose canBatch() is false is skipped with no
                        // report at all. The automatic path connects without this check.
                        if (model.canBatch()) {
                            connectPaymentDevice(activity, cashierState, model, true)
                        }
                    } else {
                        //自动
                        connectPaymentDevice(activity, cashierState, model, false)
                    }
                    return@launch
                }
                // An automatic run records the not-captured message only on the terminalList entry
                // with the same terminal_id. If no entry matches, nothing is recorded.
                if (!isClick) {
                    terminalList.find { it.terminal_id == model.terminal_id }
                        ?.apply {
                            batchResult.value = false
                            errorResult.value = StringUtils.getString(R.string.transaction_bartab_not_captured)
                        }
                } else {
                    //给交班界面异常提示
                    sendTerminalItem(isClick, 2, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    ErrorTracker.track(
                        scene = "AutoBatchSettlement",
                        eventData = mapOf(
                            "data" to "存在未完结的预授权订单",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            } else {
                // The failure toast appears on both paths, but only a manual run sends code 3,
                // emits the event and uploads a record.
                ToastUtil.showPlainRes(R.string.common_fail)
                if (isClick) {//给交班界面异常提示
                    sendTerminalItem(isClick, 3, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    ErrorTracker.track(
                        scene = "AutoBatchSettlement",
                        eventData = mapOf(
                            "data" to "查询预授权订单失败",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
        }
    }

    /**
     * Equality compares shopId and the shiftIds list element by element, so the same IDs in a
     * different order make a different key.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>,
    )

}
