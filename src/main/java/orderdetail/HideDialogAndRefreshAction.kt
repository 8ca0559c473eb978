/*
 * A no-argument callable that sets barTabOrder to false, then calls clearDishHistory on the view
 * model.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class HideDialogAndRefreshAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.barTabOrder.value = false
        model.clearDishHistory()
    }
}
