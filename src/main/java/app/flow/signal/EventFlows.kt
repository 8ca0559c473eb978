/*
 * Holds app-wide Boolean event streams with no replay or buffer, so values emitted while nobody
 * collects are lost.
 */
package app.flow.signal

import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlows {

    val loginEvents: MutableSharedFlow<Boolean> = MutableSharedFlow()
    val logoutEvents: MutableSharedFlow<Boolean> = MutableSharedFlow()

    val pinEvents: MutableSharedFlow<Boolean> = MutableSharedFlow()

    val signalEvents: MutableSharedFlow<Boolean> = MutableSharedFlow()
}
