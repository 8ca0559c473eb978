/*
 * Creates a customer from an AuthState's name and phone, stamped with the current user's supplier
 * id and the shop id, while a loading indicator is shown. The indicator is dismissed on both
 * outcomes. Success reaches onSuccess only with a non-null record, and failure is mapped to a
 * string resource.
 */
package com.fensaren.module_crm

import event.AppEventHub
import app.utils.ResourceHelper
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.utils.ShopUtil
import attendance.AttendanceStateStore
import auth.AuthState

class QuickCreateCustomer(
    private val customer: AuthState,
    private val viewModel: CRMViewModel,
    private val onSuccess: ((CustomerModel) -> Unit)?,
    private val onError: ((Throwable, Int) -> Unit)?
) {
    suspend operator fun invoke() {
        val customerModel = CustomerModel()
        // For example, first name "X" and last name "Y" give "X Y", while an empty last name gives
        // just "X" with no trailing space.
        val name = if (customer.lastName.isNotEmpty()) {
            "${customer.firstName} ${customer.lastName}"
        } else {
            customer.firstName
        }
        customerModel.name = name
        customerModel.phone = customer.phone
        customerModel.company_id = AttendanceStateStore.currentUser().value?.supplierId ?: ""
        customerModel.shop_id = ShopUtil.resolveShopId(viewModel.shopRepository)
        customerModel.belong_to = 1.toByte()

        AppEventHub.showLoading()
        val result = viewModel.crmRepository.saveCustomer(customerModel)
        result.onSuccess { saved ->
            AppEventHub.hideLoading()
            if (onSuccess != null && saved != null) {
                onSuccess.invoke(saved)
            }
        }.onFailure { throwable ->
            AppEventHub.hideLoading()
            val message = when (throwable) {
                is RepeatPhoneErrorException -> R.string.customer_repeat_phone
                is RepeatEmailErrorException -> R.string.customer_repeat_email
                is RepeatMemberCardErrorException -> R.string.card_card_number_duplicated
                else -> com.fensaren.module_common.R.string.common_fail
            }
            // When onError is null, the elvis falls through to a toast of the resolved string.
            // When onError is set, it receives the throwable and the resource id, and no toast is
            // shown.
            onError?.invoke(throwable, message) ?: AppEventHub.showToast(ResourceHelper.getString(message))
        }
    }
}
