/*
 * Wraps changeQuantity as an (Int) -> Unit callback and passes the number on unchanged.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class ChangeQuantityAction(private val model: OrderDetailViewModel) : (Int) -> Unit {
    override fun invoke(number: Int) {
        model.changeQuantity(number)
    }
}
