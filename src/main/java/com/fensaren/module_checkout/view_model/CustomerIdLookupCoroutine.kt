/*
 * Fetches the CRM customer for the bill's user and pairs the result with that user id. If the bill
 * or user is missing, the id is null and the fetch receives an empty string.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel
import kotlinx.coroutines.CoroutineScope

internal class CustomerIdLookupCoroutine(
    private val billOrder: BillOrderModel,
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Pair<String?, Result<Any?>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<String?, Result<Any?>> {
        val uid = this.billOrder.bill?.crm_user?.user_id
        return uid to this.vm.crmRepository.fetchCustomer(this.billOrder.bill?.crm_user?.user_id ?: "")
    }
}
