/*
 * Holds a separate app-wide refresh flow of EventModel values, with no replay.
 */
package app.refresh

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object RefreshEventFlowHolder {

    val refreshFlow = MutableSharedFlow<EventModel>()
}
