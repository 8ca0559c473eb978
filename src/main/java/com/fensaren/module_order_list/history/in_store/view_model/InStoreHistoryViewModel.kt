/*
 * Loads an in-store order history list and the payment-channel filters for it. initPage fills
 * payChannels from the shop's full settings and then starts the first query through
 * getOrderHistoryList, which assigns new extras and pagingData. Later changes, including
 * setTimeRange, go through onFilterChanged, which rebuilds the query and swaps its entries into
 * the existing extras before refreshing lazyPagingItems. Both query paths read startTime and
 * endTime, and both fall back to PAID, CANCELLED and REFUNDED statuses.
 */
package com.fensaren.module_order_list.history.in_store.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel
import kotlinx.coroutines.launch
import app.pricing.PaymentChannels
import query.buildOrderQuery
import com.fensaren.module_common.utils.ShopUtil

class InStoreHistoryViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) : OrderListBaseViewModel() {

    /**
     * Both bounds start at 0L and are passed into every query until setTimeRange changes them.
     */
    val startTime = mutableStateOf(0L)
    val endTime = mutableStateOf(0L)
    val searchText2 = mutableStateOf("")
    val filterStates = arrayOf(isRefreshing, isSearchVisible, isFilterVisible, isLoadingMore)
    val payChannels = mutableStateListOf<PayChannelListModel>()

    /**
     * Both values are set before onFilterChanged, so the rebuilt query reads the new range.
     */
    fun setTimeRange(start: Long, end: Long) {
        startTime.value = start
        endTime.value = end
        onFilterChanged()
    }

    fun getOrderHistoryList(searchText: String?, status: List<String>) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // Assigns a new extras object and a new pagingData here, whereas onFilterChanged
            // refills the existing extras in place.
            extras =
                buildOrderQuery(
                    orderRepository = orderRepository,
                    shopId = shopId,
                    searchTextValue = searchText,
                    status = status,
                    startTime = startTime.value,
                    endTime = endTime.value
                )
            val newPagingData = orderRepository.getHistoryOrderList(extras)
            pagingData = newPagingData
        }

    }

    fun getPayChannelFilters(): List<OrderListFilterModel> {
        val allOrder = OrderListFilterModel(
            FilterType.PayChannel,
            FilterSubType.StatusAll,
            stringRes = R.string.order_all
        )
        // The label is the PaymentChannels tag when it is non-empty, otherwise the channel name.
        // The key is the enum, or the name when the enum is null or empty. For example, enum
        // "card" with an empty tag gives the name as the label and "card" as the key.
        val payChannelsFilters = payChannels.map { payChannel ->
            val payTag = payChannel.enum ?: ""
            val payName = PaymentChannels.getPayChannelTag(payTag)
            val displayName = if (payName.isEmpty()) payChannel.name else payName
            val enumValue = payChannel.enum ?: ""
            val selectedKey = if (enumValue.isEmpty()) payChannel.name else enumValue


            OrderListFilterModel(
                filterType = FilterType.PayChannel,
                filterSubType = FilterSubType.PayChannelSubType,
                stringRes = 0,
                stringContent = displayName,
                filterSubTypeValue = selectedKey)


        }
        // The "all" entry always comes first, so with no channels the list holds only that entry.
        return listOf(allOrder) + payChannelsFilters
    }

    fun initPage(searchText: String? = null) {
        viewModelScope.launch {
            // Clearing first keeps repeated initPage calls from stacking channels.
            payChannels.clear()
            val model = ShopUtil.getShopFullSetting(shopRepository)
            // Drops "pax_store" and dedupes by enum, or by name when the enum is empty. Null
            // settings or a null list leave payChannels empty.
            model?.let { it ->
                it.payment_setting?.pay_channel_list?.let { channels ->
                    payChannels.addAll(channels
                        .filter { it.enum != "pax_store" }
                        .distinctBy { it.enum.takeIf { !it.isNullOrEmpty() } ?: it.name })
                }
            }
            //fetch all orders
            val listStatus = listOf("PAID", "CANCELLED", "REFUNDED")
            getOrderHistoryList(searchText, listStatus)

            // getOrderHistoryList launches its own coroutine, so Completed is set without waiting
            // for that query.
            setLoadState(LoadState.Completed)
        }

    }



    override fun onFilterChanged() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val searchTextValue = searchText.value
            val type = typeFilterValues.firstOrNull()

            // With no status selected, the three default statuses are used. A non-empty
            // paymentMethodValue becomes a one-item list, otherwise an empty one.
            val statuslist = statusFilterValues.ifEmpty { listOf("PAID", "CANCELLED", "REFUNDED") }
            val listPayMethod = paymentMethodValue.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: emptyList()
            val filterValues = this@InStoreHistoryViewModel.filterValues
            val query = buildOrderQuery(
                orderRepository = orderRepository,
                shopId = shopId,
                searchTextValue = searchTextValue,
                type = type,
                status = statuslist,
                paymentMethodValue = listPayMethod,
                filterValues = filterValues,
                startTime = startTime.value,
                endTime = endTime.value
            )
            // Clearing and refilling keeps the same extras object in place before the refresh.
            extras.run {
                clear()
                putAll(query)
            }
            lazyPagingItems?.refresh()
        }
    }
}
