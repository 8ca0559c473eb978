/*
 * Turns flow events into toasts: "event_success" shows the common success string, and "event_fail"
 * shows the event's data as text, or the common fail string when data is null.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.common.util.ToastUtil

class CollectEventEmitter(
    private val scope: CoroutineScope,
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        val event = value?.event
        // A null value and any other event name fall through the when without effect.
        when (event) {
            "event_success" -> {
                ToastUtil.showPlainRes(R.string.common_success)
            }

            "event_fail" -> {
                if (value?.data == null) {
                    ToastUtil.showPlainRes(R.string.common_fail)
                } else {
                    ToastUtil.showPlainToast(value.data.toString())
                }
            }
        }
    }
}
