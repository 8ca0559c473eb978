/*
 * Shares one app-wide event stream with no replay, so events emitted while nothing collects are
 * dropped.
 */
package app.eventflow

import kotlinx.coroutines.flow.MutableSharedFlow
import com.fensaren.module_common.model.EventModel

object ScaleEventFlowHolder {
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()
}
