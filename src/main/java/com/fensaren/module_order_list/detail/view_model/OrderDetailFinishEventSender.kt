/*
 * Emits an "event_finish_order_detail_page" event carrying sourceTag onto the view model's
 * eventFlow; send is a suspend call, so it must run from a coroutine.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

/**
 * 当订单详情页面完成时，发送完成事件。
 */
internal class OrderDetailFinishEventSender(private val viewModel: OrderDetailViewModel, private val sourceTag: String) {
    suspend fun send() {
        viewModel.eventFlow.emitLogged(EventModel("event_finish_order_detail_page", sourceTag))
    }
}
