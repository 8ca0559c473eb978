/*
 * Holds shift screen state and loads per-shift report pages, order-info summaries and shop
 * settings in viewModelScope coroutines. Each loader resolves the shop id, checks an in-memory
 * cache keyed by shop id and shift id list, and otherwise fetches the report page list and
 * requests those pages from the report repository. Each loader has its own request counter, bumped
 * on every call, so only the newest call publishes results or clears loading, while older results
 * still fill the cache. The remaining methods write single flags or map codes and selections to
 * display values.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.launch
import app.utils.UserSessionStore

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    /**
     * Data class equality makes the id list order part of the key, so shifts [a, b] and [b, a] are
     * cached as separate entries.
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    var isRefreshing : Boolean = false
    
    private var lastRefreshTime: Long = 0L
    /**
     * Filled on every successful fetch, even a stale one; this class never removes entries.
     */
    private val detailReportCache = mutableMapOf<ShiftDetailReportCacheKey, Map<String, EndOfDayReportPageModel>>()
    /**
     * Incremented on each call; a coroutine compares its captured requestId with it to learn
     * whether a newer call has started since.
     */
    private var reportRequestCounter: Long = 0L

    fun loadShiftDetailReports(shiftIds: List<String>, forceReload: Boolean) {
        val ids = shiftIds.filter { it.isNotBlank() }
        val requestId = ++reportRequestCounter
        val idsSnapshot = ids.toList()
        // Empty input, or input with only blank ids, resets the state synchronously and launches
        // no coroutine.
        if (idsSnapshot.isEmpty()) {
            batchState.value = emptyMap()
            setDisabledItems(emptyList())
            setReportLoading(false)
            return
        }

        // Prior results are cleared before the async work so pages from the old selection are not
        // shown while loading.
        batchState.value = emptyMap()
        setDisabledItems(emptyList())
        setReportLoading(true)

        viewModelScope.launch {
            run {
                val shopId = ShopUtil.getShopId(shopRepository)
                // Leaving run rather than launch still reaches the loading-flag reset at the end.
                if (shopId.isBlank()) return@run
                val cacheKey = ShiftDetailReportCacheKey(shopId, idsSnapshot)

                if (!forceReload) {
                    val cached = detailReportCache[cacheKey]
                    if (cached != null) {
                        if (requestId == reportRequestCounter) {
                            batchState.value = cached
                            applyReportPages(idsSnapshot)
                            setReportLoading(false)
                        }
                        // Returns from launch directly, skipping the final reset, so a stale cache
                        // hit leaves the loading flag to the newer request.
                        return@launch
                    }
                }

                val pages = fetchReportPages(shopId) ?: return@run

                val result = reportRepository.getShiftReportPages(shopId, pages, ids)
                // Pages are keyed by page_id, and on duplicate ids the last page wins. A failed
                // result publishes nothing, but loading is still cleared below.
                result.onSuccess { byShift ->
                    val map = byShift.associateBy { it.page_id }
                    detailReportCache[cacheKey] = map
                    if (requestId != reportRequestCounter) return@onSuccess
                    batchState.value = map
                    applyReportPages(idsSnapshot)
                }
            }
            // Only the latest request may clear the loading flag
            if (requestId == reportRequestCounter) setReportLoading(false)
        }
    }


    fun setTipsVisible(visible: Boolean) {
        isPrintReady.value = visible
    }

    /**
     * Codes 1 to 5 each map to a string resource; any other code yields null.
     */
    fun getSettlementFailureMessage(reasonType: Int): String? {
        return when (reasonType) {
            1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
            2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
            3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
            4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
            5 -> StringUtils.getString(R.string.settlement_no_transaction)
            else -> null
        }
    }

    fun loadGiftCardAndShopState() {
        viewModelScope.launch {
            isInitialized = false
            ongoingShiftsState.value = UserSessionStore.checkPermission("view_ongoing_shifts")

            if (!PriceFormatter.isEnabled()) {
                cachedItems.remove("tips")
            }

            val companySetting = ShopUtil.loadCompanySetting(shopRepository)
            val giftCardSetting = companySetting?.gift_card_setting
            // A null is_open keeps the gift card entry; only an explicit false or a missing
            // setting removes it.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                cachedItems.remove("gift_card")
            }

            // These three calls run in this order within one coroutine, after the item list has
            // been pruned.
            prepareShiftPrint()

            loadFirstShift()

            loadShiftSummary()
        }
    }



    fun setLoadingShift(isLoading: Boolean) {
        errorState2.value = isLoading
    }

    fun getPrinterState() = errorState

    private var orderInfoRequestCounter: Long = 0L

    fun loadOrderInfoSummary(shiftIds: List<String>) {
        val ids = shiftIds.filter { it.isNotBlank() }
        val requestId = ++orderInfoRequestCounter
        // Unlike the detail loader, this one has no loading flag; a blank shop id or a missing
        // page leaves the state as the empty map set here.
        if (ids.isEmpty()) {
            ongoingShiftState.value = emptyMap()
            return
        }

        ongoingShiftState.value = emptyMap()

        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            if (shopId.isBlank()) return@launch
            val cacheKey = ShiftDetailReportCacheKey(shopId, ids.toList())
            orderInfoCache[cacheKey]?.let {
                if (requestId != orderInfoRequestCounter) return@launch
                ongoingShiftState.value = it
                return@launch
            }

            val pages = fetchReportPages(shopId)

            // Only the order_info_summary page is requested; if the page list is null or lacks it,
            // nothing is requested or cached.
            val orderInfoPage = pages?.filter { it.page_id == "order_info_summary" }

            orderInfoPage.takeIf { !it.isNullOrEmpty() }?.let {
                reportRepository.getShiftReportPages(shopId, it, ids).onSuccess {
                    it.associateBy { it.page_id }.let { newMap ->
                        orderInfoCache[cacheKey] = newMap
                        if (requestId != orderInfoRequestCounter) return@onSuccess
                        ongoingShiftState.value = newMap
                    }
                }
            }


        }
    }

    fun showOrderInfoLoading(loading: Boolean) {
        isPrinterConnected.value = loading
    }

    /**
     * Keeps only devices that are checked and have transactions, in their list order.
     */
    fun getSelectedDeviceIds(): Array<String> {
        return checkedDevices
            .filter { it.isCheck.value && it.hasTransactions() }
            .map { it.device_id }
            .toTypedArray()
    }

}
