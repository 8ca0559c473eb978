package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow ends; each value goes to PinLoginStateCollector.
 */
class PinLoginStateLaunch(private val flow: Flow<Any?>, private val fragment: NewHomeFragment) {

    suspend fun collectEvents(scope: CoroutineScope) {
        flow.collect(PinLoginStateCollector(scope, fragment))
    }
}
