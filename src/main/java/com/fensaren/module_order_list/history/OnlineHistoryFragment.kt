/*
 * Hosts the online order history screen, rendering OnlineHistoryPage from OnlineHistoryViewModel.
 * Both view models are set up in initViews and again in refreshData. The list reloads through
 * onFilterChanged whenever a matching in-app refresh event arrives or either socket channel emits.
 * All collectors run in lifecycleScope, so they stop when the fragment's lifecycle is destroyed.
 */
package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.events.AppWebSocketManager
import app.events2.HistoryRefreshEvents
import app.orderhistory.online.OnlineHistoryPage
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * ARouter resolves navigation to this fragment by this path string.
 */
@Route(path = "/module_order_list/online_order_history")
@AndroidEntryPoint
class OnlineHistoryFragment : Hilt_OnlineHistoryFragment() {

    private val onlineHistoryViewModel: OnlineHistoryViewModel by viewModels()

    /**
     * Scoped to this fragment and never handed to the page; here it is only initialised and has
     * its tab index reset.
     */
    private val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel by viewModels()

    @Composable
    override fun SetContent() {
        OnlineHistoryPage(viewModel = onlineHistoryViewModel)
    }

    override fun collectEvent() {
        super.collectEvent()

        lifecycleScope.launch {
            HistoryRefreshEvents.refreshEvents.collect { state ->
                if (state?.event == "event_refresh_online_history_list_detail") {
                    onlineHistoryViewModel.onFilterChanged()
                }
            }
        }
    }

    override fun collectGlobalEvent() {
        super.collectGlobalEvent()

        // Reload the list whenever either socket channel pushes an update
        lifecycleScope.launch {
            AppWebSocketManager.selfDelivery.collect {
                onlineHistoryViewModel.onFilterChanged()
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.selfPickup.collect {
                onlineHistoryViewModel.onFilterChanged()
            }
        }
    }

    override fun initViews() {
        super.initViews()

        deliveryOrderDetailViewModel.initPageData(true)
        onlineHistoryViewModel.initPage(true)
    }

    override fun refreshData() {
        super.refreshData()

        deliveryOrderDetailViewModel.initPageData(true)
        // Refresh always returns the selection to the first tab, index 0.
        deliveryOrderDetailViewModel.selectedTabIndex.value = 0
        onlineHistoryViewModel.onFilterChanged()
    }

}
