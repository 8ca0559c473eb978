/*
 * Holds one app-wide EventModel flow with no replay, so a collector that starts late misses
 * earlier events.
 */
package app.events2

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventBusHolder {
    /**
     * 全局事件流。
     */
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()

}
