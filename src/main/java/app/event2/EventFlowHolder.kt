/*
 * Shares one app-wide MutableSharedFlow of EventModel values, made with no replay.
 */
package app.event2

import kotlinx.coroutines.flow.MutableSharedFlow
import com.fensaren.module_common.model.EventModel

/**
 * 事件桥：承载 [EventModel]。
 */
object EventFlowHolder {
    val eventFlow = MutableSharedFlow<EventModel>()
}
