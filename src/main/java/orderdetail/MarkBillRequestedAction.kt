/*
 * A no-argument callable that sets the view model's isBillRequested value to true each time it
 * runs.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class MarkBillRequestedAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.isBillRequested.value = true
    }
}
