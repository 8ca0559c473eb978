/*
 * Holds the Israeli invoice form state and turns it into a create request for the CRM repository.
 * beginInvoice stores the incoming request and clears the chosen type. buildCreateModel checks the
 * fields required for that type and builds an IsraelInvoiceCreateModel, or returns null when a
 * required field is empty. issueInvoice sends the model with the current shop id and reports the
 * outcome through toasts, errorTip and the caller's callbacks. The request ids come from
 * invoiceRequest, so beginInvoice should run before buildCreateModel.
 */
package com.fensaren.module_crm.invoice

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateCustomerModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.InvoiceFormState
import kotlinx.coroutines.launch
import sync.SuccessWaiter
import app.utils.ResourceHelper
import app.common.util.ToastUtil

class IsraelInvoiceViewModel(
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {

    /**
     * Set only by beginInvoice; while it is null, buildCreateModel sends empty ids.
     */
    var invoiceRequest: InvoiceRequestModel? = null
        private set

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * The code checks for "corporate" and "regular", and beginInvoice resets this to null.
     */
    val invoiceType = mutableStateOf<String?>(null)
    val formState = InvoiceFormState()

    // Error tip state
    val errorTip = mutableStateOf("")

    /**
     * Sets a required-field message on each empty field and returns whether the form may be sent.
     * Corporate checks company id and phone together so that both errors can show at once. Any
     * other type, null included, checks only the individual id.
     */
    private fun validate(): Boolean {
        if (invoiceType.value == "corporate") {
            var hasError = false

            if (formState.companyId().value.isEmpty()) {
                formState.companyIdError().value =
                    ResourceHelper.getString(R.string.e_invoice_this_item_is_required)
                hasError = true
            }
            if (formState.phone().value.isEmpty()) {
                formState.phoneError().value =
                    ResourceHelper.getString(R.string.e_invoice_this_item_is_required)
                hasError = true
            }

            return !hasError
        }

        if (formState.individualId().value.isEmpty()) {
            formState.individualIdError().value =
                ResourceHelper.getString(R.string.e_invoice_this_item_is_required)
            return false
        }

        return true
    }

    /**
     * Loading is set at once, and Completed is set later from a coroutine in viewModelScope.
     */
    fun beginInvoice(model: InvoiceRequestModel?) {
        loadState.value = LoadState.Loading
        invoiceRequest = model
        invoiceType.value = null

        viewModelScope.launch {
            loadState.value = LoadState.Completed
        }
    }

    fun buildCreateModel(): IsraelInvoiceCreateModel? {
        if (!validate()) {
            return null
        }

        return IsraelInvoiceCreateModel(
            checkout_record_id = invoiceRequest?.checkout_record_id.orEmpty(),
            order_id = invoiceRequest?.order_id.orEmpty(),
            type = invoiceType.value.orEmpty(),
            customer = IsraelInvoiceCreateCustomerModel(
                name = formState.customerName().value,
                id_number = if (invoiceType.value == "regular") {
                    formState.individualId().value
                } else {
                    formState.companyId().value
                },
                email = formState.email().value,
                phone = formState.phone().value
            )
        )
    }

    fun issueInvoice(
        model: IsraelInvoiceCreateModel,
        onInvoiceSuccess: () -> Unit,
        onInvoiceFailure: () -> Unit,
    ) {
        viewModelScope.launch {
            ToastUtil.showLoading()

            val shopId = ShopUtil.resolveShopId(shopRepository)
            val result = crmRepository.israelInvoiceCreate(shopId, model)

            // onInvoiceSuccess runs only after the loading indicator is dismissed, the success
            // toast is shown and SuccessWaiter.await returns.
            if (result.isSuccess) {
                result.getOrThrow()

                ToastUtil.cancel()
                ToastUtil.showSuccess()

                SuccessWaiter.await()

                onInvoiceSuccess()
            }

            // The failure callback runs before the loading indicator is dismissed. The three known
            // CRM exceptions each set errorTip to their own message, and any other exception shows
            // the generic failure toast instead.
            result.exceptionOrNull()?.let {
                onInvoiceFailure()

                ToastUtil.cancel()

                when (it) {
                    is CrmRepeatedInvoicingException -> {
                        errorTip.value = ResourceHelper.getString(R.string.e_invoice_repeated_invoicing_tips)
                    }
                    is CrmInvoicingCannotCanceledException -> {
                        errorTip.value = ResourceHelper.getString(R.string.e_invoice_invoicing_cannot_canceled_tips)
                    }
                    is CrmInvoiceCannotIssuedException -> {
                        errorTip.value = ResourceHelper.getString(R.string.e_invoice_invoice_cannot_issued_tips)
                    }
                    else -> {
                        ToastUtil.showFailure()
                    }
                }
            }
        }
    }
}
