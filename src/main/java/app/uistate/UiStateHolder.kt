/*
 * Holds app-wide shared state: an int starting at 0, a flag starting false, and an event stream.
 */
package app.uistate

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import com.fensaren.module_common.model.EventModel

object UiStateHolder {
    val intState: MutableStateFlow<Int> = MutableStateFlow(0)
    val boolState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()

}
