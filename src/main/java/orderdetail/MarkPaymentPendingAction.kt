/*
 * A no-argument callable that sets the view model's isPaymentPending value to true each time it
 * runs.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class MarkPaymentPendingAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.isPaymentPending.value = true
    }
}
