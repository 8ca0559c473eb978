/*
 * Shows the unpaid-orders page along with a checkout-history dialog and a loading overlay, all
 * driven by three fragment-scoped view models. Order-list events, finish-page events and three
 * web-socket streams each trigger a reload of the list. Every collector runs in the view lifecycle
 * scope, so it stops when the fragment's view is destroyed. Manual refresh reloads the detail data
 * and the list, then reopens the order detail.
 */
package com.fensaren.module_order_list.unpaid

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.checkout.ui2.CheckOutHistoryDialog
import app.events.AppWebSocketManager
import app.orderlist.events.OrderListEventHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import kotlinx.coroutines.launch
import ui.common.LoadingWithText
import unpaid.UnpaidListPage

@Route(path = "/module_order_list/order_unpaid")
class UnpaidListFragment : Hilt_UnpaidListFragment() {

    /**
     * Each delegate is created by viewModels(), so all three belong to this fragment and are kept
     * across configuration changes.
     */
    private val unpaidViewModel: UnpaidListViewModel by viewModels()
    private val orderDetailViewModel: OrderDetailViewModel by viewModels()
    private val orderOperationViewModel: OrderOperationViewModel by viewModels()

    @Composable
    override fun SetContent() {
        UnpaidListPage(unpaidViewModel)

        CheckOutHistoryDialog(
            isShow = orderDetailViewModel.hasCheckoutHistory,
            checkoutList = orderDetailViewModel.checkoutHistoryList
        )

        // The overlay is shown only while the loading text is non-blank; an empty or
        // whitespace-only text hides it.
        if (orderDetailViewModel.loadingText.value.isNotBlank()) {
            LoadingWithText(orderDetailViewModel.loadingText.value)
        }
    }

    override fun collectEvent() {
        super.collectEvent()
        viewLifecycleOwner.lifecycleScope.launch {
            OrderListEventHolder.eventFlow.collect { event ->
                if (event != null && event.event == "event_unpaid_list_refresh") {
                    refreshOrders()
                }
            }
        }

        //收集刷新订单事件
        viewLifecycleOwner.lifecycleScope.launch {
            orderOperationViewModel.finishPageEvents.collect {
                // Data "subOrder" refreshes only the sub-order list and its unconfirmed count; any
                // other value, null included, refreshes the main order list.
                if (it?.data == "subOrder") {
                    unpaidViewModel.refreshSubOrder()
                    unpaidViewModel.subOrderUnConfirmCount()
                } else {
                    unpaidViewModel.refreshOrder()
                }
            }
        }

        //监听ws变化刷新数据
        viewLifecycleOwner.lifecycleScope.launch {
            // The emitted value is ignored; any emission triggers a full reload.
            AppWebSocketManager.dishesSetting.collect {
                refreshOrders()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            AppWebSocketManager.fallbackOrder.collect {
                refreshOrders()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            AppWebSocketManager.subOrderData.collect {
                refreshOrders()
            }
        }
    }

    /**
     * The view models are initialized before the base setup runs.
     */
    override fun initViews() {
        unpaidViewModel.initPage()
        orderDetailViewModel.initPageData()
        super.initViews()
    }

    override fun refreshData() {
        super.refreshData()
        orderDetailViewModel.initPageData()
        refreshOrders()

        // The paging items are read after refreshAll has been requested.
        unpaidViewModel.openOrderDetail(
            detailViewModel = orderDetailViewModel,
            pagingItems = unpaidViewModel.currentPagingItems()
        )
    }

    private fun refreshOrders() {
        unpaidViewModel.refreshAll()
    }
}
