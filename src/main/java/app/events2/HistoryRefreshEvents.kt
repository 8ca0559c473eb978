/*
 * Publishes three history-refresh events on one shared flow. Each event is an EventModel with a
 * fixed string key, and each is sent through the suspending emitAndAwait extension.
 */
package app.events2

import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 历史记录刷新事件。
 */
object HistoryRefreshEvents {

    /**
     * Default MutableSharedFlow settings mean no replay and no buffer, so an event sent while
     * nothing collects is not kept.
     */
    val refreshEvents: MutableSharedFlow<EventModel> = MutableSharedFlow()

    /**
     * 刷新历史记录列表。
     */
    suspend fun emitRefreshHistoryList() {
        refreshEvents.emitAndAwait(EventModel("event_refresh_history_list"))
    }

    /**
     * 刷新历史记录列表并选中详情。
     */
    suspend fun emitRefreshHistoryListSelectDetail() {
        refreshEvents.emitAndAwait(EventModel("event_refresh_history_list_select_detail"))
    }

    /**
     * 刷新在线历史记录列表详情。
     */
    suspend fun emitRefreshOnlineHistoryListDetail() {
        refreshEvents.emitAndAwait(EventModel("event_refresh_online_history_list_detail"))
    }
}
