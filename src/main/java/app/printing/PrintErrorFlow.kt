/*
 * Provides one process-wide flow of print error strings; with no replay, late subscribers miss
 * earlier messages.
 */
package app.printing

import kotlinx.coroutines.flow.MutableSharedFlow

object PrintErrorFlow {
    val errorFlow = MutableSharedFlow<String>()
}
