/*
 * Maps order events to UI state: "order_start_shift" sets the view model's isShiftNotOpen to true,
 * and fail and success events show toasts.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.common.util.ToastUtil

class OrderStateEmitter(
    private val scope: CoroutineScope,
    private val viewModel: OrderOperationViewModel
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        val event = value?.event
        // Unknown event names and a null value change nothing.
        when (event) {
            "order_start_shift" -> {
                viewModel.isShiftNotOpen.value = true
            }
            "event_fail" -> {
                if (value?.data == null) {
                    ToastUtil.showPlainRes(R.string.common_fail)
                } else {
                    ToastUtil.showPlainToast(value.data.toString())
                }
            }
            "event_success" -> {
                // Uses showSuccess, where the other emitters use showPlainRes for this event.
                ToastUtil.showSuccess(R.string.common_success)
            }
        }
    }
}
