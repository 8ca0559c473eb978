/*
 * Saves a delivery address under the customer given by the label or by the address's attached
 * customer. When a customer id is found, an address with a non-empty id is updated and one without
 * an id is added. When no id is found, a form state is built from the address contact and a new
 * customer is saved instead.
 */
package com.fensaren.module_crm

import form.CustomerFormState
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel

class SubmitCustomer(
    private val label: String?,
    private val address: CustomerDeliveryAddress,
    private val viewModel: CRMViewModel,
    private val onSuccess: ((CustomerModel) -> Unit)?,
    private val onError: ((String) -> Unit)?
) {
    suspend operator fun invoke() {
        // A non-empty label takes precedence over saveCustomer.user_id, and if both are empty the
        // result is null.
        val customerId = if (!label.isNullOrEmpty()) {
            label
        } else if (!address.saveCustomer?.user_id.isNullOrEmpty()) {
            address.saveCustomer?.user_id
        } else {
            null
        }

        if (!customerId.isNullOrEmpty()) {
            if (!address.id.isNullOrEmpty()) {
                viewModel.updateDeliveryAddress(customerId, address, onSuccess)
            } else {
                viewModel.addDeliveryAddress(customerId, address, onSuccess)
            }
            return
        }

        // No customer yet: create one from the address contact first
        val formState = CustomerFormState().apply {
            contactName.value = address.contact_name ?: ""
            contactNumber.value = address.contact_number ?: ""
            customer.value = address
        }

        viewModel.saveCustomer(formState, false, onSuccess, onError)
    }
}
