/*
 * Coroutine block that only asks the view model to refresh its bills.
 */
package com.fensaren.module_checkout.view_model

import kotlinx.coroutines.CoroutineScope

internal class RefreshBillCoroutine(
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.refreshBill()
    }
}
