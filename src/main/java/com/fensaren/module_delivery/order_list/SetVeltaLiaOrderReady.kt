/*
 * Marks a platform order as ready by asking the Velta Lia repository to fetch the order detail and
 * push it.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_delivery.common.model.OrderIdModel

class SetVeltaLiaOrderReady(private val viewModel: DeliveryOrderListViewModel) {
    /**
     * 通知grabFood 对应订单，已准备好
     */
    suspend fun invoke() {
        viewModel.veltaLiaRepository.getOrderDetailAndPush(OrderIdModel(viewModel.platformOrderId, 0, true))
    }
}
