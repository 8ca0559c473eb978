/*
 * Shows the shift page through the fragment's shift view model whenever true is emitted.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShiftPageCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False emissions do nothing here, and nothing hides the page.
        if (value) {
            NewHomeFragment.getShiftViewModelOf(fragment).showShiftPage()
        }
    }
}
