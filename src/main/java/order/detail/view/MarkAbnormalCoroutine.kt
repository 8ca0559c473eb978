/*
 * Asks the order list to refresh by calling OrderListRefresher.sendRefresh from a suspend
 * function.
 */
package order.detail.view

import app.refresh.OrderListRefresher

class MarkAbnormalCoroutine {
    suspend fun run() {
        OrderListRefresher.sendRefresh()
    }
}
