/*
 * Before the form's delivery address goes to an activity-result launcher, this dismisses any
 * toast. It then emits a reset event on the toast event flow and awaits it. Finally it fills blank
 * contact fields from the form.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.ManagedActivityResultLauncher
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.module_common.model.EventModel
import app.customer.state.CustomerFormState
import app.eventflow.ToastState
import app.ext.emitAndAwait
import app.common.util.ToastUtil

/**
 * Prefills delivery address contact info from the customer form,
 * then launches the address picker.
 */
suspend fun prefillDeliveryAddressAndLaunch(
    formState: CustomerFormState,
    launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress?, CustomerDeliveryAddress?>
) {
    ToastUtil.cancel()
    ToastState.eventFlow.emitAndAwait(EventModel("main_event_reset_first_resume"))

    // The address object is edited in place, so the form's address keeps the filled name and
    // number. A non-empty contact field is never overwritten.
    formState.deliveryAddress.value.run {
        if (contact_name.isNullOrEmpty()) {
            contact_name = formState.name.value
        }
        if (contact_number.isNullOrEmpty()) {
            contact_number = formState.phone.value
        }

        launcher.launch(this)
    }
}
