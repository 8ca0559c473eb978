package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class IncrementOrderAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        // A null count is left alone; otherwise add one, mark ordering, and rebuild the seat cart
        // map.
        if (model.seatCountState.value !== null) {
            model.seatCountState.value = model.seatCountState.value!! + 1
            model.printStatusText.value = "ordering"
            model.rebuildSeatCartMap()
        }
    }
}
