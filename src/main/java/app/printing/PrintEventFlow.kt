/*
 * Provides one process-wide flow of print event strings; with no replay, late subscribers miss
 * earlier events.
 */
package app.printing

import kotlinx.coroutines.flow.MutableSharedFlow

object PrintEventFlow {
    val eventFlow = MutableSharedFlow<String>()
}
