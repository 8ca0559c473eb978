/*
 * Maps validity strings onto isSearching; null and any other string leave it untouched.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class VeltaLiaValidityCollector(
    private val scope: CoroutineScope,
    private val fragment: DeliveryOrderListFragment
) : FlowCollector<String?> {
    public override suspend fun emit(value: String?) {
        when (value) {
            "valid" -> {
                // When not logged in, a valid signal leaves isSearching as it was.
                if (fragment.orderListViewModel.checkPlatformLoginStatus())
                    fragment.orderListViewModel.isSearching = false
            }

            "invalid" -> {
                // Logged in gives false, matching the valid branch; not logged in gives true.
                fragment.orderListViewModel.isSearching = !fragment.orderListViewModel.checkPlatformLoginStatus()
            }
        }
    }
}
