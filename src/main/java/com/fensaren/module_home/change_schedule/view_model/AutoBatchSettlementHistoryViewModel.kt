package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.common.util.PriceFormatter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * 自动批量结算历史: the batch settlements this device recorded (the local auto_batch_settlement
 * table, newest first) and, once detailState is set, the settlement records that the server holds.
 */
class AutoBatchSettlementHistoryViewModel(
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
) : ViewModel(), DefaultLifecycleObserver {
    /** Non-null while the server's records are shown instead of the local list. */
    val detailState: MutableState<Any?> = mutableStateOf(null)
    val records = mutableStateListOf<AutoBatchSettlementEntity>()
    private val errorMessage = mutableStateOf("")
    private var transactionsFlow: Flow<PagingData<TransactionItem>>? = null
    /** The server query; its shop_id is set when the local records load. */
    private val params: MutableMap<String, Any> = mutableMapOf()

    /** The six column titles, in the order of the item cells. */
    val labels: List<String> = listOf(
        StringUtils.getString(R.string.common_type),
        StringUtils.getString(R.string.order_status),
        StringUtils.getString(R.string.common_amount) + "(" + PriceFormatter.currencySign + ")",
        StringUtils.getString(R.string.settlement_device_id),
        StringUtils.getString(R.string.common_time),
        StringUtils.getString(R.string.common_remark),
    )

    override fun onCreate(owner: LifecycleOwner) {
        loadRecords()
    }

    fun loadRecords() {
        viewModelScope.launch {
            val companyId = ShopUtil.getShopId(shopRepository)
            params["shop_id"] = companyId
            val list = changeScheduleRepository.queryAutoBatchSettlements(companyId)
            records.clear()
            records.addAll(list.sortedByDescending { it.update_at })
        }
    }

    /** A failed settlement's reason (codes 1 to 5); a successful one has none. */
    fun describe(item: AutoBatchSettlementEntity): String {
        if (item.status) return ""
        return when (item.reason_type) {
            1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
            2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
            3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
            4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
            5 -> StringUtils.getString(R.string.settlement_no_transaction)
            else -> ""
        }
    }

    fun showServerRecords() {
        detailState.value = true
    }

    /** The server's settlement records of the shop, built once per view model. */
    fun transactions(): Flow<PagingData<TransactionItem>> {
        return transactionsFlow ?: changeScheduleRepository
            .queryServerSettleRecordPaging(params)
            .cachedIn(viewModelScope)
            .also { transactionsFlow = it }
    }

    fun errorMessage(): MutableState<String> = errorMessage
}
