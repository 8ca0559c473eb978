/*
 * Holds global state for stopping the strong new-online-order alert: a boolean flag, a nullable
 * message, and a separate event flow.
 */
package app.events2

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 在线订单强提醒停止通知。
 */
object StopNotificationEvents {
    val stopNotificationFlag: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val messageFlow: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * 全局事件流：停止强提醒通知。
     */
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()

    /**
     * 发送停止强提醒通知事件。
     */
    suspend fun postStopNotification() {
        // With no buffer, emit suspends until every current subscriber has received the event.
        events.emit(EventModel("stop_new_online_order_strong_notification"))
    }
}
