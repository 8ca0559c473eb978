/*
 * Reassigns the current order to the given employee code through orderRepository, using the shop
 * id from ShopUtil. The call runs behind a loading toast and ends with a success or failure toast;
 * success also sends the table refresh, which carries only this order's tableId, before the main
 * refresh event.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import app.eventflow.ToastState
import app.ext.emitAndAwait
import app.refresh.OrderListRefresher
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

/**
 * Transfers the order to another employee, then reloads the detail and notifies the table
 * list and the main screen.
 */
class TransferOrderCoroutine(
    private val employeeCode: String?,
    private val viewModel: OrderDetailViewModel
) {

    suspend fun invoke() {
        // A null employeeCode returns before the loading toast, so nothing is shown or sent.
        val employeeCode: String = employeeCode ?: return

        ToastUtil.showLoading()

        viewModel.orderRepository.assignToEmployee(employeeCode, viewModel.orderId.value, ShopUtil.getShopId(viewModel.shopRepository))
            .onSuccess {
                viewModel.loadOrder()
                OrderListRefresher.refreshFlow.emitAndAwait(EventModel("event_table_list_refresh", listOf(viewModel.tableId)))
                ToastState.eventFlow.emit(EventModel("main_event_refresh_order"))
                ToastUtil.showSuccess()
            }.onFailure {
                // A permission exception gets its own no-permission message; every other failure
                // gets the default failure toast.
                when (it) {
                    is AssignToEmployeePermissionException -> {
                        ToastUtil.showFailure(R.string.user_no_permission)
                    }
                    else -> {
                        ToastUtil.showFailure()
                    }
                }
            }
    }
}
