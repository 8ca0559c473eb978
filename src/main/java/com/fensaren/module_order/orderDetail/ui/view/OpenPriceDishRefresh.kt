/*
 * Only for open-price items, reads the current status state from the view model and passes it back
 * through updateStatusState; other items leave it untouched.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

private class OpenPriceDishRefresh(
    private val item: DishesItem,
    private val model: OrderDetailViewModel,
) {
    suspend fun run() {
        if (item.is_open_price) {
            val statusState = model.getStatusState()
            model.updateStatusState(statusState)
        }
    }
}
