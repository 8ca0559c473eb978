/*
 * Shows the delivery order list page and keeps its data current by reacting to app-wide events.
 * The Compose page and every event collector share one view model scoped to this fragment. Socket
 * pushes for self-delivery and self-pickup, and a history refresh event, each trigger a reload of
 * the orders. A filter-change event switches the page's filter and clears notifications.
 */
package com.fensaren.module_delivery.order_list

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.events.AppWebSocketManager
import app.events2.EventBusHolder
import app.events2.HistoryRefreshEvents
import app.events2.StopNotificationEvents
import app.orderlist.ui2.CalriLioDeliveryOrderListPage
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import com.fensaren.module_common.ui.base.BaseComposeFragment

@AndroidEntryPoint
@Route(path = "/module_delivery/calrilio_delivery_order_list")
class CalriLioDeliveryOrderListFragment : Hilt_CalriLioDeliveryOrderListFragment(){


    private val viewModel: DeliveryOrderListViewModel by viewModels()

    @Composable
    override fun SetContent() {
        CalriLioDeliveryOrderListPage(viewModel)
    }

    override fun collectGlobalEvent() {
        super.collectGlobalEvent()
        // Any emission triggers a full reload, and its payload is ignored; each collector lives in
        // lifecycleScope, so it ends with the fragment's lifecycle.
        lifecycleScope.launch {
            AppWebSocketManager.selfDelivery.collect {
                viewModel.refreshOrders()
            }
        }
        lifecycleScope.launch {
            AppWebSocketManager.selfPickup.collect {
                viewModel.refreshOrders()
            }
        }
        lifecycleScope.launch {
            EventBusHolder.events.collect {
                // Null events are skipped. The data is turned into a string, so a null payload
                // becomes "null", and any value not in statusFilters is ignored without clearing
                // notifications.
                if (it?.event == "event_change_ongoing_online_order_filter") {
                    if (viewModel.statusFilters.contains("${it.data}")){
                        viewModel.changeFilter("${it.data}")
                        // Launched separately so the bus collector returns at once instead of
                        // waiting on the post.
                        lifecycleScope.launch{
                            StopNotificationEvents.postStopNotification()
                        }
                    }

                }

            }
        }
        lifecycleScope.launch {
            HistoryRefreshEvents.refreshEvents.collect {
                if (it?.event == "event_refresh_history_list_select_detail") {
                    viewModel.refreshOrders()
                }
            }
        }
    }

    override fun initData() {
        viewModel.initPage(true)
        lifecycleScope.launch{
            StopNotificationEvents.postStopNotification()
        }
    }

    override fun resumeData() {
        super.resumeData()
        // Reloads on every resume and clears notifications, as initData does after its first load.
        viewModel.refreshOrders()
        lifecycleScope.launch{
            StopNotificationEvents.postStopNotification()
        }
    }


}
