/*
 * Collects the flow to completion, passing each value to a new AddItemsSoundCollector.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class AddItemsSoundLaunch(
    private val flow: Flow<Any?>
) {
    suspend fun invoke(scope: CoroutineScope) {
        flow.collect(AddItemsSoundCollector(scope))
    }
}
