/*
 * Shows the delivery order list screen by rendering DeliveryOrderListPage with this fragment's
 * list view model, and keeps it current by reacting to app-wide event flows. initData starts
 * collectors in the fragment's lifecycleScope. Most of them call refreshOrders on every emission,
 * while the service-status and token collectors set isSearching. initViews loads the delivery
 * setting, sets isSearching once the fragment resumes and loads the first page. collectEvent adds
 * the platform collector, which is tied to the view.
 */
package com.fensaren.module_delivery.order_list

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.events.AppWebSocketManager
import app.events4.EventFlowBox
import app.events4.EventFlowHolder
import app.events4.EventFlowPair
import app.dralarel.api.DralaRelUserManager
import app.delivery.login.DeliveryOrderListPage
import app.state.events.EventHolder
import app.validity.ValidityStatus
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import validity.ValidityState

@Route(path = "/module_delivery/delivery_order_list")
class DeliveryOrderListFragment: Hilt_DeliveryOrderListFragment() {
    /**
     * Created through viewModels, so the collectors, the lifecycle callbacks and SetContent all
     * share one instance owned by this fragment.
     */
    internal val orderListViewModel by viewModels<DeliveryOrderListViewModel>()
    internal val deliveryAccountViewModel by viewModels<DeliveryAccountViewModel>()

    override fun initData() {
        super.initData()
        collectVeltaLiaEvent()
        collectShopeeFoodEvent()
        collectDralaRelEvent()
        collectDeliveryLogin()
        // Every global websocket event reloads the orders, whatever its payload.
        AppWebSocketManager.instance.globalEvents.onEach {
            orderListViewModel.refreshOrders()
        }.launchIn(lifecycleScope)
    }

    private fun collectDralaRelEvent() {
        EventHolder.events.onEach {
            // Only the two status strings are handled; any other event string is ignored.
            when (it) {
                "event_platform_service_status_normal" -> {
                    // On recovery, searching is cleared only if the platform login check passes;
                    // otherwise isSearching keeps its current value.
                    if(orderListViewModel.checkPlatformLoginStatus()){
                        orderListViewModel.isSearching = false
                    }
                    // Saved even when the login check fails: false for the normal event here, true
                    // for the abnormal one below.
                    DralaRelUserManager.savePlatformStatus(false)
                }
                "event_platform_service_status_abnormal"->{
                    orderListViewModel.isSearching = true
                    DralaRelUserManager.savePlatformStatus(true)
                }
            }
        }.launchIn(lifecycleScope)
    }

    private fun collectDeliveryLogin() {
        DeliveryTokenStore.getTokenFlow().onEach {
            // Only an invalidated token changes the searching state
            if (it.tokenStatus == "invalid") {
                // A passing login check turns searching off and a failing one turns it on.
                orderListViewModel.isSearching = orderListViewModel.checkPlatformLoginStatus().not()
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Collected in the view's lifecycle scope, unlike the other collectors, so it stops when the
     * view is destroyed and restarts with each new view. Each platform event is routed by
     * PlatformEventCollector.
     */
    private fun collectPlatformEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            CollectPlatformEventBlock(EventFlowPair.primaryEvents, this@DeliveryOrderListFragment).invoke(this)
        }
    }

    private fun collectVeltaLiaEvent() {
        // Each emission of this flow, and of the validity state below, reloads the orders without
        // looking at the emitted value.
        EventFlowHolder.events.onEach {
            orderListViewModel.refreshOrders()
        }.launchIn(lifecycleScope)

        ValidityState.validityState.onEach {
            orderListViewModel.refreshOrders()
        }.launchIn(lifecycleScope)

    }

    private fun collectShopeeFoodEvent() {
        EventFlowBox.events.onEach {
            orderListViewModel.refreshOrders()
        }.launchIn(lifecycleScope)

        ValidityStatus.statusFlow.onEach {
            orderListViewModel.refreshOrders()
        }.launchIn(lifecycleScope)
    }

    override fun initViews() {
        deliveryAccountViewModel.getDeliverySetting()
        // The block waits until the fragment is resumed before it computes isSearching from the
        // login check.
        lifecycleScope.launchWhenResumed {
            orderListViewModel.isSearching = orderListViewModel.checkPlatformLoginStatus().not()
        }
        // The first load goes through initPage(false); later reloads from refreshData and the
        // collectors use refreshOrders.
        orderListViewModel.initPage(false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun refreshData() {
        super.refreshData()
        deliveryAccountViewModel.getDeliverySetting()
        orderListViewModel.refreshOrders()


    }

    @Composable
    override fun SetContent() {
        DeliveryOrderListPage(orderListViewModel = orderListViewModel)
    }

    /**
     * viewLifecycleOwner is only available while a view exists, so this must be called after the
     * view is created.
     */
    override fun collectEvent() {
        super.collectEvent()
        collectPlatformEvent()
    }

}
