/*
 * Holds the Compose state behind the shift screen and runs its actions in viewModelScope:
 * uploading business data, querying the end-of-day status, reconciling the cached list of print
 * shift types and loading the auto batch settlement setting. The state lives in lateinit
 * MutableState fields, so each one must be assigned before any method that reads or writes it
 * runs, or Kotlin throws UninitializedPropertyAccessException. Repositories supply the data,
 * PreferenceCache stores the upload time and the merged shift-type list, and Tracker records
 * failed reads and writes and the start of scheduling.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import app.print2.DataCacheUtil
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.PreferenceCache
import com.fensaren.project_common.cache.trackedKeys
import app.utils.OperatorHelper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import user.UserRepository
import app.common.util.ToastUtil
import com.fensaren.module_home.change_schedule.view_model.mergeShiftTypes
import com.fensaren.module_home.change_schedule.view_model.normalizeShiftTypes
import tracking.Tracker

/**
 * Hilt supplies every repository and the UserRepository through this injected constructor.
 */
class ShiftViewModel @Inject constructor(
    private val cacheStore: UserRepository, // 本地缓存存储
    private val shopRepository: ShopRepository,  // 店铺仓库
    private val changeScheduleRepository: ChangeScheduleRepository,  // 更换进度存储库
    private val printerRepository: PrinterRepository, // 打印存储库
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
    private val reportRepository: ReportRepository,
) : ViewModel(), DefaultLifecycleObserver {

    private var isStarted = false
    private var isRefreshing = false
    private var startTime = 0L
    private var endTime = 0L

    // 状态管理
    lateinit var isLoading       : MutableState<Boolean> // 加载状态
    lateinit var isLoading2      : MutableState<Boolean> // 加载状态

    lateinit var hasData         : MutableState<Boolean>  // 是否有数据 // 是否已有数据

    lateinit var errorMessage2   : MutableState<String>       // 错误信息 错误信息
    lateinit var shiftState      : MutableState<Any?>   // 班次状态
    lateinit var selectedShift   : MutableState<Any?> // 当前选中班次 当前选中班次
    lateinit var batchState      : MutableState<Any?>     // 批量状态
    lateinit var errorState2     : MutableState<Any?>
    lateinit var attendanceActive: MutableState<Boolean> // 考勤状态
    lateinit var detailReportCache: Map<ShiftDetailReportCacheKey, Any?>
    lateinit var endOfDayStatus  : MutableState<EndOfDayStatusModel?> // 结账订单状态  结账订单状态


    /**
     * loadShiftReport overwrites this with the bizId whose end-of-day status is still processing,
     * so it can hold a business id rather than a shop id.
     */
    var shopId = ""
    lateinit var clockState     : MutableState<Boolean>// 打卡状态

    lateinit var errorState     : MutableState<Any?>     // 错误状态 错误状态
    lateinit var batchResult2   : MutableState<Any?>     // 批量结果（用于弹出框显示） 批量结果（用于弹出框显示）

    lateinit var autoBatchSettlementState: MutableState<AutoBatchSettlementSettingModel>

    lateinit var cachedItems: List<Any?>
    lateinit var printError  : MutableState<Any?>
    lateinit var reportFilter: MutableState<Any?>
    lateinit var batchResult : MutableState<Any?>     // 批量结果 批量结果
    lateinit var errorDialog : MutableState<Any?>     // 错误提示弹出框 错误提示弹出框
    var settleJob: Job? = null

    lateinit var batchState2     : MutableState<Any?>     // 批量状态
    lateinit var isExitConfirmed : MutableState<Boolean>  // 是否退出确认 是否退出确认

    /**
     * The data class compares shopId and shiftIds element by element and in order, so ["a","b"]
     * and ["b","a"] under the same shop are different cache keys.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>,
    )

    /**
     * Shows the loading indicator first, then sends the shop id, the operator id and the merchant
     * id last used for an upload; the outcome picks the success or failure toast.
     */
    fun uploadBusinessData() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val shopId                  = ShopUtil.getShopId2(shopRepository)
            val operatorId              = OperatorHelper.getOperatorId()
            // Falls back to an empty string when the current shop state or its merchant id field
            // is null.
            val lastUploadBusinessDataMerchantId = getCurrentShopState().value?.upload_business_data_merchant_id ?: ""
            changeScheduleRepository.uploadBusinessData(
                shopId,
                operatorId,
                lastUploadBusinessDataMerchantId
            ).onSuccess {
                val context = Utils.getApp()
                val currentTime = System.currentTimeMillis()
                // The time is written only on success, so a failed upload keeps the previous
                // timestamp.
                PreferenceCache.putLong(context, "upload_business_data_last_time", currentTime)
                ToastUtil.showSuccess()
            }.onFailure {
                ToastUtil.showFailure()
            }
        }
    }

    /**
     * Returns the model that onSuccess assigned, or null when the request fails. A processing
     * status keeps polling, and a finished one triggers resetAndRefresh.
     */
    private suspend fun loadShiftReport(bizId: String): EndOfDayStatusModel? {
        // The upgrade flag is cleared before the request and set again only after a successful
        // response.
        setShowingUpgrade(false)
        val shopId = ShopUtil.getShopId2(shopRepository)
        var status: EndOfDayStatusModel? = null
        reportRepository.getEndOfDayStatus(
            shopId,
            bizId,
        ).onSuccess {
            status = it
            endOfDayStatus.value = it
            setShowingUpgrade(true)
            if (it.isProcessing()) {
                // The bizId is stored before polling starts, so it is in place when
                // pollEndOfDayStatus runs.
                this.shopId = bizId
                pollEndOfDayStatus(bizId, true)
            } else {
                resetAndRefresh()
            }
        }.onFailure {
            // On failure the loading flag is cleared and the pending job is cancelled before the
            // network error toast is shown.
            setEndOfDayLoading(false)
            cancelPendingJob()
            ToastUtil.showPlainRes(R.string.common_network_error_tips)
        }
        return status
    }

    /**
     * 更新打卡状态
     */
    fun setProcessing(value: Boolean) {
        // Writes clockState, the state the field comment calls the clock-in status.
        clockState.value = value
    }

    /**
     * 从缓存加载打印班次类型列表
     */
    suspend fun loadPrintShiftTypes(context: Context): List<Any?> {
        val key = "preference_key_new_print_shift_type"

        // Starts as an empty list, so a missing or unparsable stored value reaches
        // normalizeShiftTypes as empty.
        var model: List<Any?>? = emptyList()
        val json = PreferenceCache.getString(context, key, "", false)
        if (StringUtils.isEmpty(json)) {
            // 键存在但值为空时上报
            if (PreferenceCache.hasKey(context, key)) {
                PreferenceCache.reportEmptyValue(key, "getModel")
            }
        } else {
            try {
                // With a raw List class, Gson builds elements with its default types, such as maps
                // for objects and Double for numbers. A stored "null" yields null, which the ?:
                // below turns into an empty list.
                model = GsonUtils.fromJson(json, List::class.java)
            } catch (e: Exception) {
                // A parse failure is logged only for tracked keys, and the model stays the empty
                // list.
                if (PreferenceCache.isTrackedKey(key)) {
                    Tracker.log(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to Tracker.getStackTrace(),
                        )
                    )
                }
            }
        }

        // Example: nothing stored and cachedItems [A, B]. Then filtered is empty, loaded becomes
        // [A, B], and the merged result differs from the empty filtered list, so it is saved.
        val filtered = normalizeShiftTypes(model ?: emptyList())
        // 如果为空，把原先没勾选过的重新填充进去
        val loaded = if (filtered.isEmpty()) cachedItems.toMutableList() else filtered

        // 合并数据
        val merged = mergeShiftTypes(loaded, cachedItems)

        // 如果没有变化，不需要重新保存
        if (merged == filtered || merged.isEmpty()) {
            return merged
        }

        // 保存合并后的数据
        try {
            val mergedJson = GsonUtils.toJson(merged)
            PreferenceCache.putString(context, key, mergedJson)
        } catch (error: Exception) {
            // Save errors are logged only when the key is in trackedKeys(), just as read errors
            // are gated by isTrackedKey.
            if (trackedKeys().contains(key)) {
                Tracker.log(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to error.javaClass.simpleName,
                        "errMsg" to error.message,
                        "stackTrace" to Tracker.getStackTrace(),
                    )
                )
            }
        }
        return merged
    }

    /**
     * Loads the setting and stops if it is disabled. Otherwise it logs the shop name and store
     * code, then calls enableAutoSettlement with the configured time.
     */
    fun initAutoBatchSettlement(activity: Activity) { // 初始化 autoBatchSettlementState
        viewModelScope.launch {
            // The !! makes a null setting throw inside the launched coroutine, so no value is
            // assigned.
            autoBatchSettlementState.value = DataCacheUtil.getAutoBatchSettlementSetting()!!

            if (!autoBatchSettlementState.value.enable) {
                return@launch
            }

            val shopName = ShopUtil.getShopName(shopRepository)
            val shopStoreCode = ShopUtil.getStoreCode(shopRepository)

            Tracker.log(
                "AutoBatchSettlement",
                mapOf(
                    "data" to "init start auto batch settlement scheduled task",
                    "shopName" to shopName,
                    "shopStoreCode" to shopStoreCode,
                )
            )

            enableAutoSettlement(activity, true, autoBatchSettlementState.value.time)
        }
    }

    fun startScheduledTasks() {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
            }
        }
    }

    fun setIsExitConfirmed(value: Boolean) {
        isExitConfirmed.value = value
    }

    /**
     * Returns the isLoading state object itself, so a write through the result changes isLoading.
     */
    fun getPrintShiftTypeState(): MutableState<Boolean> = isLoading

    /**
     * Reloads the same setting as initAutoBatchSettlement but skips the enable check, the logging
     * and the scheduling.
     */
    fun loadAutoBatchSettlement() {
        viewModelScope.launch {
            autoBatchSettlementState.value = DataCacheUtil.getAutoBatchSettlementSetting()!!
        }
    }
}
