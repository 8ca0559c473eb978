/*
 * Sets preAuthSwipeShown to true; nothing in this file sets it back to false.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class ShowPreAuthSwipeAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        model.preAuthSwipeShown.value = true
    }
}
