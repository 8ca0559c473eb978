/*
 * Builds a no-argument action that stores billOrder at index through BillViewModel, then
 * recomputes the bill.
 */
package app.checkout.bill

import app.format.AppConfig
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel

fun interface BillOrderItemRemoveAction {
    operator fun invoke()
}

fun BillOrderItemRemoveAction(
    viewModel: BillViewModel,
    billOrder: BillOrderModel,
    index: Int
) = BillOrderItemRemoveAction {
    // Runs before refreshBill, so the refresh sees the order already stored at index.
    viewModel.updateBillOrder(billOrder, index)
    viewModel.refreshBill(AppConfig.getRegionCode())
}
