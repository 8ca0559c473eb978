/*
 * Forces a fresh detail fetch and push for the view model's current order id through the VeltaLia
 * repository.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_delivery.common.model.OrderIdModel

class VeltaLiaRefreshStep(private val viewModel: DeliveryOrderListViewModel) {
    suspend operator fun invoke() {
        viewModel.veltaLiaRepository.getOrderDetailAndPush(OrderIdModel(viewModel.platformOrderId, 0, force = true))
    }
}
