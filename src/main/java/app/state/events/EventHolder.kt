package app.state.events

import bo.MutableSharedFlow

object EventHolder {
    /**
     * With no replay or buffer, events emitted while nothing collects are dropped.
     */
    val events = MutableSharedFlow<String>()
}
