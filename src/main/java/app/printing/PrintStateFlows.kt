/*
 * Groups connection, state and error string flows; this errorFlow is a separate flow from
 * PrintErrorFlow.errorFlow.
 */
package app.printing

import kotlinx.coroutines.flow.MutableSharedFlow

object PrintStateFlows {
    val connectionFlow = MutableSharedFlow<String>()
    val stateFlow = MutableSharedFlow<String>()
    val errorFlow = MutableSharedFlow<String>()
}
