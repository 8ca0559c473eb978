/*
 * Maps validity strings from the flow onto the order list's searching flag by way of the platform
 * login check. Other values, including null, change nothing.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShopeeFoodValidityCollector(
    private val scope: CoroutineScope,
    private val delegate: DeliveryOrderListFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A non-null value that is not a String fails this cast.
        when (value as String?) {
            "valid" -> {
                // Searching is only turned off while the platform login is still valid
                if (delegate.orderListViewModel.checkPlatformLoginStatus()) {
                    delegate.orderListViewModel.isSearching = false
                }
            }
            "invalid" -> {
                // Sets searching to the inverse of the login check: true when the login has
                // lapsed, false while it is still valid.
                delegate.orderListViewModel.isSearching =
                    !delegate.orderListViewModel.checkPlatformLoginStatus()
            }
            else -> {
            }
        }
    }
}
