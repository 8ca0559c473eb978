/*
 * Saves a customer through the CRM repository after stamping it with the current user's supplier
 * id and the shop id, then routes the result. On success it clears the form's submitting flag and
 * either hands the saved record to onSaved, reloads the customer list, or notifies the view model.
 * Duplicate phone, email or card failures set the matching form error and pass the same text to
 * onError.
 */
package com.fensaren.module_crm

import form.CustomerFormState
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.utils.ShopUtil
import app.utils.ResourceHelper
import app.common.util.ToastUtil

class SaveCustomer(
    private val customer: CustomerModel,
    private val viewModel: CRMViewModel,
    private val formState: CustomerFormState,
    private val onSaved: ((CustomerModel) -> Unit)?,
    private val fromForm: Boolean,
    private val onError: ((String) -> Unit)?
) {
    suspend operator fun invoke() {
        // With no user, company_id becomes an empty string rather than null.
        customer.company_id = viewModel.user?.supplierId ?: ""
        customer.shop_id = ShopUtil.resolveShopId(viewModel.shopRepository)
        val result = viewModel.crmRepository.saveCustomer(customer)
        result.onSuccess { savedCustomer ->
            formState.setSubmitting(false)
            // onSaved is used only when both it and the saved record are non-null. Otherwise
            // fromForm chooses between reloading every customer and onCustomerSaved, which may
            // receive null.
            if (onSaved != null && savedCustomer != null) {
                onSaved.invoke(savedCustomer)
            } else if (!fromForm) {
                viewModel.loadCustomers("")
            } else {
                viewModel.onCustomerSaved(savedCustomer)
            }
        }.onFailure { throwable ->
            when (throwable) {
                is RepeatPhoneErrorException -> {
                    formState.phoneError.value = ResourceHelper.getString(R.string.customer_repeat_phone)
                    onError?.invoke(ResourceHelper.getString(R.string.customer_repeat_phone))
                }
                is RepeatEmailErrorException -> {
                    formState.emailError.value = ResourceHelper.getString(R.string.customer_repeat_email)
                    onError?.invoke(ResourceHelper.getString(R.string.customer_repeat_email))
                }
                is RepeatMemberCardErrorException -> {
                    formState.cardError.value = ResourceHelper.getString(R.string.card_card_number_duplicated)
                    onError?.invoke(ResourceHelper.getString(R.string.card_card_number_duplicated))
                }
                else -> {
                    // Other failures show a generic toast and pass the message text, which reads
                    // "null" when the throwable has no message.
                    ToastUtil.showFailure()
                    onError?.invoke(throwable.message.toString())
                }
            }
        }
    }
}
