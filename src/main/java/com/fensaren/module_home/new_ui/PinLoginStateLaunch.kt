/*
 * Narrows an untyped flow to its Boolean values and collects them with a PinLoginStateCollector
 * bound to the fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

class PinLoginStateLaunch(private val flow: Flow<Any?>, private val fragment: NewHomeFragment) {

    suspend fun collectEvents(scope: CoroutineScope) {
        // filterIsInstance drops null and every non-Boolean value, so a String emission is
        // skipped.
        flow.filterIsInstance<Boolean>().collect(PinLoginStateCollector(scope, fragment))
    }
}
