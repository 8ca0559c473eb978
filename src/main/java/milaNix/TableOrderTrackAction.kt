package milaNix

import app.nav.table.TableNavigator
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class TableOrderTrackAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        // Only table orders that are not bar tabs can move tables; a null order detail counts as
        // not a table order, so nothing happens.
        if (model.orderDetail2.value?.flag?.is_table_order == true && !(model.orderDetail2.value.isBarTabOrder())) {
            TableNavigator.instance.navigateToMoveTable(
                model.tableCode,
                model.paymentCode.value,
                model.orderDetail2.value?.table?.table_status,
                model.tableNo.value,
                model.orderDetail2.value.getPayment()?.checkout_method
            )
        }
    }
}
