/*
 * Edit handler for one address row: it starts EditAddressCoroutine in the given scope, which opens
 * the launcher with this row's address.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.ManagedActivityResultLauncher
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 编辑地址的动作：在 [scope] 中启动以该地址打开 [launcher] 的协程。
 */
internal class EditAddressAction(
    private val scope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>,
    private val address: CustomerDeliveryAddress,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; the coroutine runs later, and its body never runs if the scope
        // is already cancelled.
        scope.launch(block = EditAddressCoroutine(launcher, address))
    }
}
