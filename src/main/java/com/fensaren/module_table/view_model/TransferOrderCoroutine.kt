/*
 * Assigns the selected table's order to an employee while a loading toast is shown. On success,
 * only that table is refreshed and the toast is cancelled. On failure, a permission error gets its
 * own message and every other error shows a network error.
 */
package com.fensaren.module_table.view_model

import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.module_table.R

internal class TransferOrderCoroutine(
    private val viewModel: TableViewModel,
    private val employeeId: String?,
) {
    suspend operator fun invoke() {
        // A null employee id returns before the loading indicator is shown, so nothing is left to
        // cancel.
        val id = employeeId ?: return
        ToastUtil.showLoading()
        // Only the first order id is sent; it is an empty string when no table is selected or it
        // has no order ids.
        val orderIds = viewModel.selectedTable?.order_ids?.let { it.firstOrNull() }.orEmpty()
        viewModel.orderRepository.assignToEmployee(id, orderIds, ShopUtil.getShopId(viewModel.shopRepository))
            .onSuccess {
                // Refreshes a one-item list, which holds an empty string when no table is
                // selected.
                val tableIds = listOf(viewModel.selectedTable?.table_id.orEmpty())
                viewModel.refreshTable(tableIds)
                ToastUtil.cancel()
            }.onFailure {
                if (it is AssignToEmployeePermissionException) {
                    ToastUtil.showFailure(R.string.user_no_permission)
                } else {
                    ToastUtil.showNetworkError()
                }
            }
    }
}
