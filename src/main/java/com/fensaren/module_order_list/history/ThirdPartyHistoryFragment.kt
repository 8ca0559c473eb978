/*
 * Shows an online order history page in Compose, reachable through an ARouter path and injected by
 * Hilt. Both view models load when the views are set up, and each refresh reloads both of them
 * again.
 */
package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.orderhistory.online.OnlineHistoryPage

@AndroidEntryPoint
@Route(path = "/module_order_list/third_party_order_history")
class ThirdPartyHistoryFragment : Hilt_ThirdPartyHistoryFragment() {
    val onlineViewModel by viewModels<OnlineHistoryViewModel>()
    /**
     * Only the online view model is passed to the page; this one is only loaded and reset here.
     */
    val deliveryViewModel by viewModels<DeliveryOrderDetailViewModel>()
    @Composable
    override fun SetContent() {
        OnlineHistoryPage(onlineViewModel)
    }

    override fun collectEvent() {
        super.collectEvent()
    }

    override fun initViews() {
        super.initViews()
        deliveryViewModel.initPageData(false)
        onlineViewModel.initPage(false)
    }

    override fun refreshData() {
        super.refreshData()
        deliveryViewModel.initPageData(false)
        // Returns the delivery tab selection to the first tab after the reload.
        deliveryViewModel.selectedTabIndex.value = 0
        onlineViewModel.onFilterChanged()
    }
}
