/*
 * Stores a customer in the shared CustomerState, sets its point_count from current points (0 when
 * point_info is null), then invokes onDone.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerModel
import app.customer.state.CustomerState

/**
 * 客户信息更新动作：把客户写入 [CustomerState] 并更新积分数，然后回调 [onDone]。
 */
internal class CustomerUpdateAction(
    private val state: CustomerState,
    private val onDone: () -> Unit,
) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        updateCustomer(customer)
    }

    private fun updateCustomer(customer: CustomerModel) {
        state.customerState.value = customer
        state.customerState.value.point_count =
            (customer.point_info?.current_point ?: 0L).toInt()
        // onDone runs only after both writes, so it can read the updated customer from the state.
        onDone()
    }
}
