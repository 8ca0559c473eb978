/*
 * Returns the bill screen to an empty state. It drops selections, lists, the pending order, the
 * customer, the loaded bill and the filter, restarts pagination and sends the second screen a
 * pay-fail event.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.ui.view.screen2.Screen2Events
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.CoroutineScope

internal class ResetBillStateCoroutine(
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.selectedItems.clear()
        vm.primaryList.clear()
        vm.secondaryList.clear()
        vm.pendingOrder = null
        vm.selectedCustomer = null
        vm.lastAttempt.value = null
        vm.loadedBill.value = null
        vm.operationPage = BillOperationPage.none
        vm.setFilter("")
        vm.setLoadingFlag(false)
        vm.loadState.value = LoadState.Error
        vm.refreshing.value = false
        vm.searchText.value = ""
        BillViewModel.paginationStateOf(vm).reset()
        // Incrementing the counter instead of clearing it gives the cached shift id a value that
        // differs from the one it held before the reset.
        vm.cachedShiftId += 1
        vm.isShiftLoading = false
        vm.setDetail(null)
        vm.screen2Holder.screen2Events.value = Screen2Events.getPayFail()
    }
}
