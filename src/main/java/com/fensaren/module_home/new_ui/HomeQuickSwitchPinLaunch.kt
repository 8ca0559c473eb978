/*
 * Collects the given flow to completion, passing every value to a new HomeQuickSwitchPinCollector bound
 * to the fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class HomeQuickSwitchPinLaunch(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend fun invoke(scope: CoroutineScope) {
        flow.collect(HomeQuickSwitchPinCollector(scope, fragment))
    }
}
