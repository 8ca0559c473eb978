/*
 * Collects the given flow with an attendance collector bound to the calling coroutine scope.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class AttendanceEventLaunch(
    private val flow: Flow<Any>,
    private val fragment: HomeFragment
) {
    suspend fun CoroutineScope.run() {
        flow.collect(AttendanceEventCollector(this, fragment))
    }
}
