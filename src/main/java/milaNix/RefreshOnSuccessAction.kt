/*
 * Reloads the order through loadOrder and does not use the Long? argument.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class RefreshOnSuccessAction(private val model: OrderDetailViewModel) : (Long?) -> Unit {
    override fun invoke(value: Long?) {
        model.loadOrder()
    }
}
