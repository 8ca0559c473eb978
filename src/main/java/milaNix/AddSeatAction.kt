/*
 * Adds one seat to maxSeat, sets the order status to "ordering" and rebuilds the seat cart map;
 * does nothing while maxSeat is null.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class AddSeatAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        if (model.maxSeat.value !== null) {
            model.maxSeat.value = model.maxSeat.value!! + 1
            model.orderStatusState.value = "ordering"
            model.rebuildSeatCartMap()
        }
    }
}
