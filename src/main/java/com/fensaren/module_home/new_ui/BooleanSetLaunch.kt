/*
 * Connects a Boolean flow to a BooleanSetCollector bound to one fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class BooleanSetLaunch(private val flow: Flow<Boolean>, private val fragment: NewHomeFragment) {

    suspend fun collectEvents(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(BooleanSetCollector(scope, fragment))
    }
}
