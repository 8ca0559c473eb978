/*
 * Coroutine body that opens the address editor for an existing address. It first cancels any
 * toast, then emits the main_event_reset_first_resume event on ToastState.eventFlow and suspends
 * until emitAndAwait returns. Only then does it launch the activity result launcher with the
 * address.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.ManagedActivityResultLauncher
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.module_common.model.EventModel
import app.eventflow.ToastState
import app.ext.emitAndAwait
import kotlinx.coroutines.CoroutineScope
import app.common.util.ToastUtil

/**
 * 发送 main_event_reset_first_resume 事件后以给定地址启动 [launcher] 的协程。
 */
internal class EditAddressCoroutine(
    private val launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>,
    private val address: CustomerDeliveryAddress,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ToastUtil.cancel()
        ToastState.eventFlow.emitAndAwait(
            EventModel("main_event_reset_first_resume"),
        )
        // The edited address is delivered to the launcher's registered result callback, not
        // returned by this call.
        launcher.launch(address)
    }
}
