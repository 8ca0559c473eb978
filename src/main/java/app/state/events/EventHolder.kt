/*
 * One app-wide stream of string events with default settings, so nothing is replayed and events
 * emitted while no one collects are lost.
 */
package app.state.events

import kotlinx.coroutines.flow.MutableSharedFlow

object EventHolder {
    val events = MutableSharedFlow<String>()
}
