/*
 * Shares one app-wide EventModel flow with no replay or buffer, so emitters wait for subscribers.
 */
package common.events

import com.fensaren.module_common.model.EventModel

import kotlinx.coroutines.flow.MutableSharedFlow

// 数据模型事件
object ModelEvents {
    private val events: MutableSharedFlow<EventModel> = MutableSharedFlow()

    fun events(): MutableSharedFlow<EventModel> = events
}
