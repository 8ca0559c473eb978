/*
 * Passes the chosen seat number straight to the view model's selectSeat.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class SelectSeatAction(private val model: OrderDetailViewModel) : (Int) -> Unit {
    override fun invoke(seat: Int) {
        model.selectSeat(seat)
    }
}
