/*
 * Each string loads its detail, may play the notification sound, and then refreshes the list.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectTextInput(
    flow: Flow<String>,
    fragment: NewHomeFragment
) {
    flow.collect(TextInputCollector(this, fragment))
}
