/*
 * Suspends while the shared order list refresher sends a refresh.
 */
package com.fensaren.module_order_list.detail.view_model

import app.refresh.OrderListRefresher

internal suspend fun refreshQuicklyOrderListCoroutine() {
    OrderListRefresher.sendRefresh()
}
