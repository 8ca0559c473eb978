/*
 * Each CustomData emission recounts and refreshes orders through CustomDataCollector, and
 * collection suspends until the flow ends.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectCustomData(
    flow: Flow<CustomData>,
    fragment: NewHomeFragment
) {
    flow.collect(CustomDataCollector(this, fragment))
}
