/*
 * Runs the in-store order history screen. The Compose page gets the list view model and the
 * activity-shared order record view model. initViews resets bill and calculator state, prepares
 * the detail view model and then starts the list. collectEvent listens on two event streams: one
 * reloads the list, and the other reloads the detail of the selected row, using detailIndexState
 * as its position in the paged items.
 */
package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_order.OrderRecordViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import ext.orFalse
import app.events2.HistoryRefreshEvents
import app.orderlist.events.OrderListEventHolder
import app.settings.ShopSettingsState
import kotlinx.coroutines.launch
import order.instore.ui.InStoreHistoryPage

@AndroidEntryPoint
@Route(path = "/module_order_list/in_store_order_history")
class InStoreHistoryFragment : Hilt_InStoreHistoryFragment() {
    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same
     * activity; the view models below are per-fragment.
     */
    private val orderRecordViewModel by activityViewModels<OrderRecordViewModel>()

    private val inStoreHistoryViewModel: InStoreHistoryViewModel by viewModels()
    private val orderOperationViewModel: OrderOperationViewModel by viewModels()
    private val orderDetailViewModel: OrderDetailViewModel by viewModels()
    private val billViewModel: BillViewModel by viewModels()
    private val calculatorViewModel: CalculatorViewModel by viewModels()

    @Composable
    override fun SetContent() {
        InStoreHistoryPage(inStoreHistoryViewModel, orderRecordViewModel)
    }

    override fun initViews() {
        super.initViews()

        billViewModel.resetBillState()
        calculatorViewModel.addNumberRow()
        calculatorViewModel.isInputEnabled = false
        if (ShopSettingsState.isBillEnabled) {
            // With bills enabled, -1 marks that no row is selected; the selected-detail refresh
            // below skips -1.
            orderDetailViewModel.detailIndexState.value = -1
        }

        orderDetailViewModel.initPageData()
        orderDetailViewModel.loadRefundPermission()

        inStoreHistoryViewModel.initPage()
    }

    override fun collectEvent() {
        super.collectEvent()

        val orderListEvents = OrderListEventHolder.eventFlow
        // Runs on the view lifecycle scope, so it stops when the view is destroyed; the collector
        // further down uses the fragment's lifecycleScope and runs until the fragment itself is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            orderListEvents.collect {
                // Events can be null; only this event name reloads the list.
                if (it != null && it.event == "event_history_list_refresh") {
                    inStoreHistoryViewModel.onFilterChanged()
                }
            }
        }

        orderOperationViewModel.collectEvents(orderDetailViewModel, requireActivity())

        lifecycleScope.launch {
            HistoryRefreshEvents.refreshEvents.collect {
                when (it?.event) {
                    // Reload the detail of the order currently selected in the list
                    "event_refresh_history_list_select_detail" -> {
                        // If no paging items are attached yet, there is nothing to refresh.
                        val localItems = inStoreHistoryViewModel.lazyPagingItems ?: return@collect

                        val index = orderDetailViewModel.detailIndexState.value
                        // Keeps the index inside the loaded items: with 5 items, index 5 returns
                        // early, and so does -1 (no selection).
                        if (index >= localItems.itemCount || index == -1) {
                            return@collect
                        }

                        // The item can be null, in which case it counts as a non-table order with
                        // an empty ID.
                        val order = localItems[index]

                        val isTableOrder = order?.is_table_order == true

                        val orderId = order?.order_id.orEmpty()

                        // Settleable data loads only when bills are enabled and the order either
                        // has a bill or is CANCELLED; a missing bill flag counts as false.
                        val needLoadSettleableData = ShopSettingsState.isBillEnabled &&
                                (order?.is_exists_bill.orFalse() ||
                                        order?.status == "CANCELLED")

                        orderDetailViewModel.initPage(
                            isTableOrder,
                            orderId,
                            needLoadSettleableData,
                            true
                        )
                    }

                    "event_refresh_history_list" -> {
                        inStoreHistoryViewModel.onFilterChanged()
                    }
                }
            }
        }
    }

    /**
     * Reloads the detail page data, then re-queries the list through the same path a filter change
     * uses.
     */
    override fun refreshData() {
        super.refreshData()
        orderDetailViewModel.initPageData()
        inStoreHistoryViewModel.onFilterChanged()
    }
}
