/*
 * Shares the latest order-list event app-wide through a single state flow.
 */
package app.orderlist.events

import kotlinx.coroutines.flow.MutableStateFlow
import com.fensaren.module_order_list.detail.model.OrderListEventModel

object OrderListEventHolder {
    /**
     * Created on first access and starts as null, meaning no event yet.
     */
    val eventFlow: MutableStateFlow<OrderListEventModel?> by lazy {
        MutableStateFlow(null)
    }
}
