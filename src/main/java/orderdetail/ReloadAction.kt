/*
 * A no-argument callable that calls clearDishHistory on the view model, with the same effect as
 * RefreshAction.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class ReloadAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.clearDishHistory()
    }
}
