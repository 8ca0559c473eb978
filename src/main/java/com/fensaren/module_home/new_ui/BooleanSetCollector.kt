/*
 * Passes each Boolean emitted by a flow straight to the fragment's home view model through
 * updateState, fetching the view model on every emission.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class BooleanSetCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        NewHomeFragment.getNewHomeViewModelOf(fragment).updateState(value)
    }
}
