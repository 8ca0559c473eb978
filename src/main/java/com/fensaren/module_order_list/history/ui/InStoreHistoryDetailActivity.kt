package com.fensaren.module_order_list.history.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import dagger.hilt.android.AndroidEntryPoint
import instore.history.ui.InStoreHistoryDetailView

/**
 * One in-store order's detail on a screen of its own (route extra "order_id", as
 * OrderListNavigator.navigateToOrderDetail opens it): the detail that OrderDetailViewModel loads,
 * with the order's operations (refund, cancel, reprint) from OrderOperationViewModel.
 */
@Route(path = "/module_order_list/path_order_detail")
@AndroidEntryPoint
class InStoreHistoryDetailActivity : Hilt_InStoreHistoryDetailActivity() {

    private val orderDetailViewModel: OrderDetailViewModel by viewModels()
    private val orderOperationViewModel: OrderOperationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            InStoreHistoryDetailView()
        }
        orderDetailViewModel.initPageData()
        orderDetailViewModel.loadRefundPermission()
        orderDetailViewModel.initPage(orderId = intent.getStringExtra("order_id").orEmpty(), refund = false)
        orderOperationViewModel.collectEvents(orderDetailViewModel, this)
    }
}
