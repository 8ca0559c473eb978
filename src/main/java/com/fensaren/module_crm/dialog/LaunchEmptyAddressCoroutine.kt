/*
 * Coroutine body that opens the address editor with a blank address. It follows the same order as
 * EditAddressCoroutine: cancel the toast, then emit main_event_reset_first_resume and wait for
 * emitAndAwait, then launch.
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
 * 发送 main_event_reset_first_resume 事件后以空地址启动 [launcher] 的协程。
 */
internal class LaunchEmptyAddressCoroutine(
    private val launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ToastUtil.cancel()
        ToastState.eventFlow.emitAndAwait(
            EventModel("main_event_reset_first_resume"),
        )
        // A default-constructed CustomerDeliveryAddress is the input instead of an existing one.
        launcher.launch(CustomerDeliveryAddress())
    }
}
