/*
 * Holds one shared MutableSharedFlow of EventModel for emitters and collectors.
 */
package app.schedule

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowHolder {
    val eventFlow = MutableSharedFlow<EventModel>()
}
