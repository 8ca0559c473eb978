/*
 * Checks whether a parent order has any paid dish before moving it to another table. The order
 * detail is fetched and awaited first, then every sub-order in CONFIRMED or UNCONFIRMED status is
 * scanned for a dish with status "paid". A paid dish blocks the move with a failure toast;
 * otherwise the view model performs the move. A failed fetch shows a generic failure toast.
 */
package com.fensaren.module_table.view_model

import app.common.util.ToastUtil
import com.fensaren.module_table.R
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class MoveTablePaymentCheck(
    private val viewModel: TableViewModel,
    private val orderId: String,
    private val moveTableTargetId: String,
    private val originalTableId: String,
) {
    suspend operator fun invoke() {
        var paidFlag = false
        coroutineScope {
            val resultDeferred = async {
                ParentOrderDetailFetcher(viewModel, orderId)()
            }
            val result = resultDeferred.await()
            result.onSuccess {
                val subOrders = it.subOrders
                subOrders?.forEach { orderModel ->
                    if (orderModel.status == "CONFIRMED" || orderModel.status == "UNCONFIRMED") {
                        val items = orderModel.dishesItems
                        if (items != null) {
                            for (item in items) {
                                if (item.status == "paid") {
                                    paidFlag = true
                                    // This break leaves only the dish loop; the outer forEach
                                    // still visits the remaining sub-orders, but the flag stays
                                    // true once set.
                                    break
                                }
                            }
                        }
                    }
                }
                if (paidFlag) {
                    ToastUtil.showFailure(R.string.move_table_order_paid)
                } else {
                    viewModel.moveTable(moveTableTargetId, orderId, originalTableId)
                }
            }
            result.onFailure {
                ToastUtil.showFailure()
            }
        }
        // Runs after either result branch, so the search filters and both loading flags are reset
        // whether the move happened, was blocked or the fetch failed.
        viewModel.searchOrderId = ""
        viewModel.tableOrderIdFilter = ""

        viewModel.loadingDialogFlag.value = false
        viewModel.loadingFlag.value = false
    }
}
