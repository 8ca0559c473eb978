/*
 * Applies a newly chosen customer to the shared CustomerState and moves the address selection back
 * to the first item.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.MutableState
import com.fensaren.data.crm.model.CustomerModel
import app.customer.state.CustomerState

/**
 * 重置客户信息动作：把已选索引重置为 0，并更新客户状态。
 */
internal class CustomerInfoResetAction(
    private val state: CustomerState,
    private val selectedIndex: MutableState<Int>,
) : (CustomerModel) -> Unit {
    override fun invoke(customerInfo: CustomerModel) {
        updateCustomerInfo(customerInfo)
    }

    private fun updateCustomerInfo(customerInfo: CustomerModel) {
        // The old index may lie beyond the new customer's address list, while 0 is the first
        // entry.
        setSelectedIndex(selectedIndex, 0)
        state.customerState.value = customerInfo
        // A missing point_info counts as 0 points; toInt keeps the low 32 bits, so larger Long
        // values wrap.
        state.customerState.value.point_count =
            (customerInfo.point_info?.current_point ?: 0L).toInt()
    }
}
