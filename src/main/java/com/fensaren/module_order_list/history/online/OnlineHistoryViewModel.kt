/*
 * Holds the filter state for a paged list of past online orders and turns it into a query map for
 * the order repository. initPage sets the self-delivery mode and runs loadOnlineHistoryList, which
 * builds the map into extras and creates pagingDataFlow. Later changes to status, delivery method,
 * time range or search text all go through onFilterChanged. It rebuilds the map, copies it into
 * the existing extras and refreshes pagingItems instead of creating a new flow.
 */
package com.fensaren.module_order_list.history.online

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems

import com.fensaren.module_common.utils.ShopUtil
import query.buildThirdpartyOrderQuery

import kotlinx.coroutines.flow.Flow

import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel

import kotlinx.coroutines.launch

class OnlineHistoryViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val deliverySettingRepository: DeliverySettingRepository,
) : OrderListBaseViewModel() {

    /**
     * Null until the coroutine launched by loadOnlineHistoryList has run, so collectors must
     * tolerate a null value at first.
     */
    var pagingDataFlow: Flow<PagingData<NewOnlineOrderItemModel>>? = null
    /**
     * Set from outside the view model; onFilterChanged refreshes only when it is non-null.
     */
    var pagingItems: LazyPagingItems<NewOnlineOrderItemModel>? = null
    private val isExpanded = mutableStateOf(false)
    val deliveryMethodLabelRes = mutableStateOf(R.string.order_delivery_method)
    /**
     * Groups the local expand flag with the base class's isFilterVisible so both can be driven
     * together.
     */
    val expandedStates: Array<MutableState<Boolean>> = arrayOf(isExpanded, isFilterVisible)

    /**
     * An empty string means no method filter; only applyFilter changes it.
     */
    var deliveryMethod = ""
        private set
    /**
     * An empty string means no single status was picked, and queries then fall back to
     * defaultStatusList.
     */
    var deliveryStatus = ""
        private set
    /**
     * Both bounds start at zero until updateOrderTimeRange is called.
     */
    val orderStartTime = mutableStateOf(0L)
    val orderEndTime = mutableStateOf(0L)
    val keywords = mutableStateOf("")
    private var statusList: MutableList<String> = mutableListOf()

    /**
     * The statuses sent whenever deliveryStatus is blank, for example after choosing
     * DeliveryStatusAll.
     */
    private var defaultStatusList = listOf(
        "completed",
        "refunded",
        "cancelled",
        "to_deliver_cancelled",
        "reject_cancelled",
        "delivering_cancelled",
        "upcoming_cancelled"
    )

    val selfDeliveryOnly = mutableStateOf(false)

    /**
     * Both bounds are stored before onFilterChanged, so the rebuilt query sees the new range as a
     * pair.
     */
    fun updateOrderTimeRange(startTime: Long, endTime: Long) {
        orderStartTime.value = startTime
        orderEndTime.value = endTime
        onFilterChanged()
    }

    /**
     * Example: DeliveryStatusCompleted sets deliveryStatus to "completed", so the next query sends
     * listOf("completed"). DeliveryStatusAll maps to null, which the elvis turns into "", so the
     * query sends all seven default statuses. A subtype missing from a map also ends up as "".
     */
    override fun applyFilter(select: OrderListFilterModel) {
        val deliveryStatusLabels by lazy {
            mapOf(
                FilterSubType.DeliveryStatusAll to null,
                FilterSubType.DeliveryStatusCompleted to "completed",
                FilterSubType.DeliveryStatusCancelled to "cancelled",
                FilterSubType.DeliveryStatusToAccept to "to_accept",
                FilterSubType.DeliveryStatusPreparing to "preparing",
                FilterSubType.DeliveryStatusReady to "ready",
                FilterSubType.DeliveryStatusOutOfDelivery to "out_of_delivery"
            )
        }

        val deliveryMethodLabels by lazy {
            mapOf(
                FilterSubType.DeliveryMethodAll to null,
                FilterSubType.SelfDeliveryMethod to "self_delivery",
                FilterSubType.DeliveryMethodPlatform to "platform_delivery",
                FilterSubType.DeliverySelfPickUp to "self_pick_up"
            )
        }

        // Filter types other than status and method change nothing here, but onFilterChanged below
        // still reruns the query.
        when (select.filterType) {
            FilterType.DeliveryStatus -> {
                deliveryStatus =
                    deliveryStatusLabels[select.filterSubType] ?: ""
                // Choosing All restores the generic heading instead of showing the picked option's
                // label.
                statusLabelRes.value =
                    if (select.filterSubType == FilterSubType.DeliveryStatusAll) R.string.order_status else select.stringRes
            }

            FilterType.DeliveryMethod -> {
                deliveryMethod =
                    deliveryMethodLabels[select.filterSubType] ?: ""
                deliveryMethodLabelRes.value =
                    if (select.filterSubType == FilterSubType.DeliveryMethodAll) R.string.order_delivery_method else select.stringRes
            }

            else -> {}
        }
        onFilterChanged()
    }

    fun loadOnlineHistoryList() {
        viewModelScope.launch {
            // Replaces extras with a fresh map, unlike onFilterChanged, which edits it in place.
            // The delivery method is sent only when selfDeliveryOnly is true; otherwise an empty
            // string is passed.
            extras =
                getOnlineHistoryListParams(
                    searchText.value,
                    if (deliveryStatus.isBlank()) {
                        defaultStatusList
                    } else {
                        listOf(deliveryStatus)
                    },
                    if (selfDeliveryOnly.value) deliveryMethod else "",
                    orderStartTime.value,
                    orderEndTime.value,
                    isOnlyThirdparty = !selfDeliveryOnly.value // true:第三方
                )
            pagingDataFlow = orderRepository.getOnlineOrderList(extras)
        }
    }

    /**
     * The parameters shadow the same-named properties, so keywords, statusList and deliveryMethod
     * here are the arguments. The shop id is read through ShopUtil on every call.
     */
    private suspend fun getOnlineHistoryListParams(
        keywords: String,
        statusList: List<String>,
        deliveryMethod: String,
        orderStartTime: Long,
        orderEndTime: Long,
        isOnlyThirdparty: Boolean,
    ): MutableMap<String, Any> {
        return buildThirdpartyOrderQuery(
            orderRepository = orderRepository,
            shopId = ShopUtil.getShopId(shopRepository),
            isOnlyThirdparty = isOnlyThirdparty,
            query = keywords,
            status = statusList,
            deliveryMethod = deliveryMethod,
            startTime = orderStartTime,
            endTime = orderEndTime
        )
    }

    /**
     * The flag is stored before loadOnlineHistoryList, so the first query's isOnlyThirdparty and
     * method choice use it.
     */
    fun initPage(selfDeliveryOnly: Boolean) {
        viewModelScope.launch {
            this@OnlineHistoryViewModel.selfDeliveryOnly.value = selfDeliveryOnly
            statusList.addAll(listOf("completed", "cancelled"))
            loadOnlineHistoryList()
            setLoadState(LoadState.Completed)
        }
    }

    /**
     * Unlike loadOnlineHistoryList, this passes deliveryMethod whatever selfDeliveryOnly is.
     */
    override fun onFilterChanged() {
        viewModelScope.launch {
            val query = getOnlineHistoryListParams(
                searchText.value,
                if (deliveryStatus.isBlank()) {
                    defaultStatusList
                } else {
                    listOf(deliveryStatus)
                },
                deliveryMethod,
                orderStartTime.value,
                orderEndTime.value,
                !selfDeliveryOnly.value
            )
            // Clearing first drops keys that the new map no longer contains before the paged list
            // is refreshed.
            extras.clear()
            extras.putAll(query)
            pagingItems?.refresh()
        }
    }

    override fun updateSearchText(value: String) {
        // Trimmed so surrounding spaces never reach the query; an all-space entry becomes empty.
        searchText.value = value.trim()
        onFilterChanged()
    }
}
