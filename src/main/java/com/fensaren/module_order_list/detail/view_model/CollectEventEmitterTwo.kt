/*
 * Shows a toast for each success or fail event it receives, in the same way as
 * CollectEventEmitter.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.common.util.ToastUtil

class CollectEventEmitterTwo(
    private val scope: CoroutineScope
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        when (value?.event) {
            "event_success" -> {
                ToastUtil.showPlainRes(R.string.common_success)
            }
            "event_fail" -> {
                // A fail event with data toasts data.toString(); without data the generic fail
                // string is shown, and other events are ignored.
                if (value?.data == null) ToastUtil.showPlainRes(R.string.common_fail)
                else ToastUtil.showPlainToast(value.data.toString())
            }
        }
    }
}
