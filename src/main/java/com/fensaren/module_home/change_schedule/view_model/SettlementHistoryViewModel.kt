/*
 * Prepares a shop's paged list of unsettled transactions, plus the table header labels and a
 * status message shown while it loads. initPage runs everything in one viewModelScope coroutine.
 * It shows a loading message, reads the payment configuration, sets showOrderStatus, rebuilds the
 * headers, stores the shop id in params, builds pagingFlow from that map and then clears the
 * message. pagingFlow stays null until that coroutine reaches its assignment, so callers must call
 * initPage before collecting it.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_home.R
import ext.orFalse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class SettlementHistoryViewModel (
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
) : ViewModel() {
    /**
     * A plain var, not Compose state, so assigning it does not notify observers; each initPage
     * call replaces it with a new cached flow.
     */
    var pagingFlow: Flow<PagingData<UnSettledTransactionModel>>? = null
    /**
     * The query map handed to the repository; initPage only writes shop_id, so repeated calls
     * overwrite that key.
     */
    private val params: MutableMap<String, Any> = mutableMapOf()
    /**
     * An empty string means no message.
     */
    val messageState = mutableStateOf("")
    /**
     * Rebuilt on every initPage: eight labels, or seven once the order status label is removed.
     */
    var headers: MutableList<String> = ArrayList()
        private set
    val showOrderStatus = mutableStateOf(true)

    fun clearMessage() {
        messageState.value = ""
    }

    fun initPage() {
        viewModelScope.launch {
            setMessage(StringUtils.getString(R.string.common_loading))
            val payConfig = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            // A null configuration or channel list yields false.
            showOrderStatus.value =
                payConfig?.pay_channel_list?.any { isWyndMePay(it) }.orFalse()
            headers.clear()
            headers.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.end_transaction_ID),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.common_amount) + "(" + PriceFormatter.currencySign + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.tips_tips) + "(" + PriceFormatter.currencySign + ")",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message),
                )
            )
            // With WyndMe Pay available the order status column is dropped
            if (showOrderStatus.value) {
                // Removes by the localized text, so only the first label with that exact string is
                // dropped.
                headers.remove(StringUtils.getString(R.string.order_status))
            }

            val shopId = ShopUtil.getShopId(shopRepository)

            params["shop_id"] = shopId

            pagingFlow = changeScheduleRepository.queryUnSettledTransactionPaging(params)
                .cachedIn(scope = viewModelScope)       // vm生命周期内缓存
            // If an earlier step throws, this line is not reached and the loading message stays
            // visible.
            clearMessage()
        }
    }

    fun setMessage(text: String) {
        this.messageState.value = text
    }


}
