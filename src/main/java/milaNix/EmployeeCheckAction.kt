/*
 * Sets showMoreMenu to true on every call; the isUserAllowed check does not change whether the
 * menu opens.
 */
package milaNix

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class EmployeeCheckAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        if (model.isUserAllowed(model.orderDetail.value?.employee?.user_id)) {
            model.shopAccountList
        }
        model.showMoreMenu.value = true
    }
}
