package com.fensaren.module_delivery.order_detail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import orderdetailpage.DeliveryOrderDetailPage

/**
 * The detail of one platform delivery order (route extra "orderId"); tapping outside the panel
 * closes it.
 */
@AndroidEntryPoint
class DeliveryOrderDetailActivity : Hilt_DeliveryOrderDetailActivity() {
    private val viewModel by viewModels<DeliveryOrderDetailViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        viewModel.initPageData(false)
        viewModel.initPage(intent.getStringExtra("orderId").orEmpty())
        setContent {
            DeliveryOrderDetailPage(this)
        }
    }
}
