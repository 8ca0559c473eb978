/*
 * Writes the latest customer into the shared CustomerState and sets its point_count from the
 * customer's current points.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerModel
import app.customer.state.CustomerState

/**
 * 客户状态更新动作：把最新的 [CustomerModel] 写回到 [CustomerState]。
 */
internal class CustomerStateUpdateAction(
    private val state: CustomerState,
) : (CustomerModel) -> Unit {
    override fun invoke(customerInfo: CustomerModel) {
        updateCustomerState(customerInfo)
    }

    private fun updateCustomerState(customerInfo: CustomerModel) {
        state.customerState.value = customerInfo
        // Null point_info gives 0; Long values outside the Int range wrap when converted.
        state.customerState.value.point_count =
            (customerInfo.point_info?.current_point ?: 0L).toInt()
    }
}
