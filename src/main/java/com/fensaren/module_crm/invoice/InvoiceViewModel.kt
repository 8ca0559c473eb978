/*
 * Backs an e-invoice screen: initData copies the order and customer ids from an
 * InvoiceRequestModel and drives loadState, customerState and qrCodeEnabled, loading the shop's
 * e-invoice setting and the customer detail when needed. The screen fills an InvoiceFormState.
 * buildTaxpayerInfo runs validateForm, which writes error text back into form fields, and turns a
 * valid form into a TaxpayerInfoModel. selectCustomerForInvoice sends that model, with the stored
 * orderId, orderType and shop id, to crmRepository.invoiceIssue and can then append it to the
 * customer's taxpayer list. initData has to run first, because the issue call and the taxpayer
 * update read the state it sets.
 */
package com.fensaren.module_crm.invoice

import login.LoginService
import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.events2.HistoryRefreshEvents
import app.invoice.InvoiceFormState
import com.blankj.utilcode.util.RegexUtils
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.data.crm.model.TaxpayerInfoAddressModel
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.data.crm.model.TaxpayerInfoTrnModel
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import util.isTrue
import kotlinx.coroutines.launch
import user.UserRepository

class InvoiceViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    /**
     * Copied from the request in initData. When it is non-empty, initData skips all loading and
     * reports Completed.
     */
    var status: String = ""
    private var customerId: String = ""
    /**
     * orderId and orderType stay empty until initData runs, and every invoiceIssue call sends them
     * as they are.
     */
    private var orderId: String = ""
    private var orderType: String = ""
    /**
     * Null when no customer was loaded. updateTaxpayer then sends an empty user id.
     */
    val customerState: MutableState<CustomerModel?> = mutableStateOf(null)
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    val qrCodeEnabled: MutableState<Boolean> = mutableStateOf(false)
    val form: InvoiceFormState = InvoiceFormState()
    val errorMessage: MutableState<String> = mutableStateOf("")

    fun initData(invoiceRequestModel: InvoiceRequestModel?) {
        viewModelScope.launch {
            // The ids are stored before any early return, so they are set even when the screen
            // ends in Error or Completed.
            status = invoiceRequestModel?.status.orEmpty()
            customerId = invoiceRequestModel?.customer_id.orEmpty()
            orderId = invoiceRequestModel?.order_id.orEmpty()
            orderType = invoiceRequestModel?.order_type.orEmpty()
            // A null request also takes this branch, since a null flag is not equal to true.
            if (invoiceRequestModel?.isSetupInvoicingInfoConfiguration != true) {
                customerState.value = null
                loadState.value = LoadState.Error
                return@launch
            }
            if (status.isNotEmpty()) {
                customerState.value = null
                loadState.value = LoadState.Completed
                return@launch
            }
            loadState.value = LoadState.Loading
            val invoiceSettingModel = ShopUtil.loadEInvoiceSetting(shopRepository)
            val qrCodeInvoicing = invoiceSettingModel?.invoicing_configuration?.qr_code_invoicing
            // isTrue keeps qrCodeEnabled false when the setting or any nested field is null.
            qrCodeEnabled.value = qrCodeInvoicing.isTrue()
            // With no customer id there is nothing to fetch, so the screen completes with an empty
            // customer.
            if (customerId.isEmpty()) {
                customerState.value = null
                loadState.value = LoadState.Completed
                return@launch
            }
            val result = crmRepository.customerDetail(customerId)
            result.onSuccess {
                customerState.value = it
                loadState.value = LoadState.Completed
            }
            // A failed customer lookup moves loadState to Error.
            result.onFailure {
                customerState.value = null
                loadState.value = LoadState.Error
            }
        }
    }

    fun print(activity: Activity) {
        viewModelScope.launch {
            // Hands InvoiceResultModel(true) back under the key invoice_result with RESULT_OK,
            // then finishes the activity.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("invoice_result", InvoiceResultModel(true)))
            activity.finish()
        }
    }

    fun validateForm(): Boolean {
        // Every check runs even after an earlier one fails, so all error fields are refreshed in
        // one pass. isValid only ever changes from true to false.
        var isValid = true

        // Each check writes its message into a different field from the one it reads. For example,
        // the recipientName error goes into recipientTin, and an empty string clears it.
        if (form.recipientName.value.isEmpty()) {
            form.recipientTin.value = StringResourceUtils.getString2(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            form.recipientTin.value = ""
        }

        // The placeholder TIN together with the placeholder ID number is rejected
        val isSpecialTaxError = form.eInvoiceCode.value == "EI00000000010" && form.taxNumber.value == "000000000000"

        if (form.eInvoiceCode.value.isEmpty()) {
            form.eInvoiceUuid.value = StringResourceUtils.getString2(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            form.eInvoiceUuid.value = ""
            // A code shorter than 11 characters fails unless it equals the literal exactly. A code
            // of 11 or more characters passes the length test but still fails when
            // isSpecialTaxError holds.
            val invalidCode = form.eInvoiceCode.value.length < 11 && form.eInvoiceCode.value != "EI00000000010"
            if (invalidCode || isSpecialTaxError) {
                form.eInvoiceUuid.value = StringResourceUtils.getString2(R.string.e_invoice_please_enter_tin_number)
                isValid = false
            }
        }

        if (form.taxNumber.value.isEmpty()) {
            form.addressLine1.value = StringResourceUtils.getString2(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            form.addressLine1.value = ""
            // The required length comes from form.textSize. Example: with 12, a 5-character
            // taxNumber fails, and stateIndex 2 selects the passport message.
            val regLength = form.textSize.value.toInt()
            val shortTax = form.taxNumber.value.length < regLength && form.taxNumber.value != "000000000000"
            if (shortTax || isSpecialTaxError) {
                val errorMsg = when (form.stateIndex.value.toInt()) {
                    1 -> StringResourceUtils.getString2(R.string.e_invoice_please_enter_ic_number)
                    2 -> StringResourceUtils.getString2(R.string.e_invoice_please_enter_passport_number)
                    else -> StringResourceUtils.getString2(R.string.e_invoice_please_enter_business_registration_number)
                }
                form.addressLine1.value = errorMsg
                isValid = false
            }
        }

        if (form.addressLine2.value.isEmpty()) {
            form.addressLine3.value = StringResourceUtils.getString2(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            form.addressLine3.value = ""
            // Example: "NA" passes even though it has 2 characters. Any other value under 15
            // characters shows the SST message.
            if (form.addressLine2.value.length < 15 && form.addressLine2.value != "NA") {
                form.addressLine3.value = StringResourceUtils.getString2(R.string.e_invoice_please_enter_sst_number)
                isValid = false
            }
        }

        // postcode is optional. A non-empty value must pass RegexUtils.isEmail.
        if (form.postcode.value.isEmpty()) {
            form.city.value = ""
        } else {
            form.city.value = ""
            if (!RegexUtils.isEmail(form.postcode.value)) {
                form.city.value = StringResourceUtils.getString2(R.string.e_invoice_please_enter_email_address)
                isValid = false
            }
        }

        if (form.phoneNumber.value.isEmpty()) {
            form.email.value = StringResourceUtils.getString2(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            form.email.value = ""
            // Example: a 6-digit phone number fails; 7 or more characters pass.
            if (form.phoneNumber.value.length < 7) {
                form.email.value = StringResourceUtils.getString2(R.string.address_please_enter_valid_telephone)
                isValid = false
            }
        }

        // This last check returns directly. When buyerTitle or invoiceDate is empty, the result is
        // false whatever isValid holds. Only when both are set does isValid decide.
        return if (form.buyerTitle.value.isEmpty() && form.invoiceDate.value.isEmpty()) {
            form.displayName.value = StringResourceUtils.getString2(R.string.e_invoice_please_enter_buyer_address)
            false
        } else {
            form.displayName.value = ""
            if (form.buyerTitle.value.isEmpty()) {
                form.displayName.value = StringResourceUtils.getString2(R.string.e_invoice_please_select_state_address)
                false
            } else if (form.invoiceDate.value.isEmpty()) {
                form.displayName.value = StringResourceUtils.getString2(R.string.e_invoice_please_enter_city_address)
                false
            } else {
                isValid
            }
        }
    }

    /**
     * Returns null whenever validateForm fails, so callers must handle null before passing
     * anything to selectCustomerForInvoice.
     */
    fun buildTaxpayerInfo(): TaxpayerInfoModel? {
        if (!validateForm()) return null

        // Uses the same stateIndex mapping as the message choice in validateForm: 1 for IC, 2 for
        // passport, and anything else for registration number.
        val idType = when (form.stateIndex.value.toInt()) {
            1 -> "ic_no"
            2 -> "passport_no"
            else -> "registration_no"
        }

        // companyName becomes the only line in the address line list.
        val address = TaxpayerInfoAddressModel(
            listOf(form.companyName.value),
            form.invoiceDate.value,
            form.country.value,
            form.remark.value,
            form.buyerTitle.value
        )

        // Builds a single SST entry from addressLine2, the field that validateForm requires to be
        // 15 characters or longer, or "NA".
        val trnList = listOf(
            TaxpayerInfoTrnModel(form.addressLine2.value, "sst")
        )

        return TaxpayerInfoModel(
            form.phoneNumber.value,
            form.recipientName.value,
            form.eInvoiceCode.value,
            idType,
            form.taxNumber.value,
            form.postcode.value,
            form.registrationNo.value,
            trnList,
            address
        )
    }

    /**
     * Shows a loading toast, then issues the invoice for the stored order. On success it shows a
     * success toast, emits a history refresh event and calls onInvoiceSuccess.
     */
    fun selectCustomerForInvoice(
        taxpayerInfo: TaxpayerInfoModel,
        shouldUpdate: Boolean,
        onInvoiceSuccess: () -> Unit,
        onInvoiceFailure: () -> Unit
    ) {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val result = crmRepository.invoiceIssue(
                InvoiceIssueModel(
                    taxpayerInfo,
                    orderId,
                    orderType,
                    ShopUtil.getShopId(shopRepository)
                )
            )
            result.onSuccess {
                ToastUtil.cancel()
                ToastUtil.showSuccess()
                HistoryRefreshEvents.emitRefreshHistoryListSelectDetail()
                onInvoiceSuccess()
            }
            // onInvoiceFailure runs before the loading toast is cancelled. The three known CRM
            // exceptions set errorMessage for the screen to show; any other error shows a generic
            // failure toast instead.
            result.onFailure { e ->
                onInvoiceFailure()
                ToastUtil.cancel()
                when (e) {
                    is CrmRepeatedInvoicingException -> {
                        errorMessage.value = StringResourceUtils.getString2(R.string.e_invoice_repeated_invoicing_tips)
                    }
                    is CrmInvoicingCannotCanceledException -> {
                        errorMessage.value = StringResourceUtils.getString2(R.string.e_invoice_invoicing_cannot_canceled_tips)
                    }
                    is CrmInvoiceCannotIssuedException -> {
                        errorMessage.value = StringResourceUtils.getString2(R.string.e_invoice_invoice_cannot_issued_tips)
                    }
                    else -> {
                        ToastUtil.showFailure()
                    }
                }
            }
            // Runs after the issue call whether that call succeeded or failed, once both result
            // handlers have run.
            if (shouldUpdate) {
                updateTaxpayer(taxpayerInfo)
            }
        }
    }

    /**
     * Starts its own coroutine, so the caller's coroutine does not wait for the update to finish.
     */
    private fun updateTaxpayer(taxpayerInfo: TaxpayerInfoModel) {
        viewModelScope.launch {
            val userId = customerState.value?.user_id.orEmpty()
            val allTaxpayers = mutableListOf<TaxpayerInfoModel>()
            // The new entry is appended to the loaded list with no duplicate check. With no loaded
            // customer, the list holds only the new entry and userId is empty.
            allTaxpayers.addAll(customerState.value?.taxpayer_info_list.orEmpty())
            allTaxpayers.add(taxpayerInfo)

            crmRepository.taxpayerUpdate(
                UpdateTaxpayerInfoModel(
                    allTaxpayers,
                    userId
                )
            )
        }
    }
}
