/*
 * Reloads the order when called and ignores the Long? argument.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class RefreshOnCloseAction(private val model: OrderDetailViewModel) : (Long?) -> Unit {
    override fun invoke(value: Long?) {
        model.loadOrder()
    }
}
