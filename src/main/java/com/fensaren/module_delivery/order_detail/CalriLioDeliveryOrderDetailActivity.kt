package com.fensaren.module_delivery.order_detail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import app.orderlist.ui2.CalriLioDeliveryOrderLayerView
import calrilio.CalriLioDeliveryOrderDetailView
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

/**
 * The detail of one of the app's own delivery orders (route extra "orderId"), opened from
 * DeliveryNavigator.navigateToOrderDetail; the back button closes it, as does a step or a cancel.
 */
@AndroidEntryPoint
@Route(path = "/module_delivery/calrilio_delivery_order_detail")
class CalriLioDeliveryOrderDetailActivity : Hilt_CalriLioDeliveryOrderDetailActivity() {
    private val viewModel by viewModels<DeliveryOrderDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        viewModel.initPageData(true)
        viewModel.initPage(intent.getStringExtra("orderId").orEmpty())
        setContent {
            CalriLioDeliveryOrderDetailView(onBackClick = { finish() })
            // The list page's layer over the detail: Reject's cancel dialog; a cancelled order's detail closes.
            CalriLioDeliveryOrderLayerView(viewModel()) { finish() }
        }
    }
}
