/*
 * Hides the SMS success flag, then rebuilds the SMS receipt from the current order detail and the
 * bill chosen by index.
 */
package instore.history.ui

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class SelectSmsReceiptBillAction(
    private val operationModel: OrderOperationViewModel,
    private val detailModel: OrderDetailViewModel,
    private val bills: List<OrderDetailBillModel>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        operationModel.showSmsSuccess.value = false
        // index must lie within bills, or the lookup throws IndexOutOfBoundsException; for
        // example, index 2 needs at least three bills.
        operationModel.initSmsReceiptModel(detailModel.currentOrderDetail, bills[index])
    }
}
