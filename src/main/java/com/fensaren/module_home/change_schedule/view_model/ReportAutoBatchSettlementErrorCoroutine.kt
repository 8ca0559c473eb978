/*
 * Emits a main_event_auto_batch_settlement_error EventModel on AppEventHub's event flow, carrying
 * only the event name.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.module_common.model.EventModel
import event.AppEventHub
import com.fensaren.module_common.ext.emitEvent

/**
 * 发送自动批结算错误事件。
 */
class ReportAutoBatchSettlementErrorCoroutine {
    suspend operator fun invoke() {
        AppEventHub.eventFlow.emitEvent(
            EventModel("main_event_auto_batch_settlement_error")
        )
    }
}
