/*
 * Opens the move-table screen for the current order, passing the table id, table number, table
 * status, order id and checkout method.
 */
package milaNix

import app.nav.table.TableNavigator
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class TableOrderTrackAction(private val model: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        val detail = model.orderDetail.value
        // Only table orders that are not bar tabs go on; a null detail or null flag skips the
        // navigation.
        if (detail?.flag?.is_table_order == true && !(detail.isBarTabOrder())) {
            TableNavigator.navigateToMoveTable(
                model.tableId,
                model.tableNo.value,
                detail.table?.table_status,
                model.orderId.value,
                detail.getPayment()?.checkout_method
            )
        }
    }
}
