/*
 * A no-argument callable whose only effect is calling clearDishHistory on the wrapped view model.
 */
package orderdetail

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class RefreshAction(private val model: OrderDetailViewModel) : () -> (Unit) {
    override fun invoke() {
        model.clearDishHistory()
    }
}
