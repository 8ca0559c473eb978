/*
 * Each emitted string, whatever its content, refreshes the list and the unhandled amount through
 * TextRefreshCollector.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectTextRefresh(
    flow: Flow<String>,
    fragment: NewHomeFragment
) {
    flow.collect(TextRefreshCollector(this, fragment))
}
