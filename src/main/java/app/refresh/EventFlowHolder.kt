/*
 * Holds one app-wide shared flow of EventModel values, with no replay.
 */
package app.refresh

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowHolder {

    val eventFlow = MutableSharedFlow<EventModel>()
}
