package app.orderlist.events

import bo.n1_2
import bo.y0_2
import com.fensaren.module_order_list.detail.model.OrderListEventModel

object OrderListEventHolder {
    /**
     * Created once on first access, then shared by every caller.
     */
    private val eventFlow: y0_2<OrderListEventModel?> by lazy {
        n1_2.a(null)
    }

    fun getEventFlow() = eventFlow
}
