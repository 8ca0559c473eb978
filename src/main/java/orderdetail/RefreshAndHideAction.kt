/*
 * A no-argument callable that calls clearDishHistory, then sets the view model's isSubmitting
 * value to false.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class RefreshAndHideAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.clearDishHistory()
        model.isSubmitting.value = false
    }
}
