/*
 * Ignores the string's content, so any emission, even an empty or repeated string, runs both
 * refreshes below in order.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class TextRefreshCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<String> {
    override suspend fun emit(value: String) {
        fragment.fenveTixViewModel.refreshList()
        fragment.fenveTixViewModel.getFenveTixUnHandledAmount()
    }
}
