package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.data.crm.model.AddressStateOptionModel
import app.invoice.InvoiceFormState
import app.invoice.states
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.dialog.AddItemTitleView
import com.fensaren.module_crm.invoice.InvoiceViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.CommonInputItemView
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The buyer's (taxpayer's) information for an e-invoice, typed in on InvoiceViewModel's form:
 * confirm builds the taxpayer from the form (EditBuyerTaxpayerSelector) and hands it to [onSelect]
 * only when every field passes InvoiceViewModel.validateForm, which writes each field's message
 * under it otherwise. The address's state is picked from a list (form.dialogVisible).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DialogEditBuyer(onFinish: () -> Unit, onSelect: (TaxpayerInfoModel) -> Unit) {
    val viewModel = viewModel<InvoiceViewModel>()
    val form = viewModel.form
    val listState = rememberLazyListState()
    val requester = remember { BringIntoViewRequester() }
    CommonCloseableDialog(
        modifier = Modifier
            .width(656.dp)
            .heightIn(432.dp, 600.dp),
        showDialog = true,
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false),
        showCloseIcon = true,
        onDismissRequest = onFinish,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.e_invoice_fil_taxpayer_information),
                modifier = Modifier.padding(top = 24.dp, bottom = 16.dp, start = 40.dp, end = 40.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors.titleText),
            )
            CommonDivider(color = AppColors.divider)
            Box(modifier = Modifier.weight(1f, fill = false)) {
                EditBuyerLazyColumnContainer(listState, form, requester)()
            }
            CommonDivider(color = AppColors.divider)
            Row(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
            ) {
                SecondaryActionButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_cancel), onClick = onFinish)
                PrimaryActionButton(
                    modifier = Modifier.width(140.dp),
                    text = stringResource(R.string.common_confirm),
                    onClick = EditBuyerTaxpayerSelector(viewModel, onSelect),
                )
            }
        }
    }
    if (form.dialogVisible) {
        SelectAddressStateDialog(form)
    }
}

/** The states of the buyer's address, one row each; tapping one sets it and closes the list. */
@Composable
private fun SelectAddressStateDialog(form: InvoiceFormState) {
    CommonCloseableDialog(
        modifier = Modifier
            .width(400.dp)
            .heightIn(200.dp, 480.dp),
        showDialog = true,
        onDismissRequest = { form.dialogVisible = false },
    ) {
        Column(modifier = Modifier.padding(top = 40.dp, bottom = 24.dp)) {
            Text(
                text = stringResource(R.string.address_state),
                modifier = Modifier.padding(horizontal = 40.dp),
                style = AppTypography.title().copy(color = AppColors.titleText),
            )
            Spacer(Modifier.size(16.dp))
            val content = AddressStateItemContent(states, form)
            LazyColumn(modifier = Modifier.padding(horizontal = 40.dp)) {
                items(
                    count = states.size,
                    key = AddressStateItemKey({ _, item -> (item as AddressStateOptionModel).code }, states),
                    contentType = AddressStateItemContentType(states),
                ) { index -> content(this, index) }
            }
        }
    }
}

/** One option of a single-choice list: its label, in the brand colour and bold when chosen. */
@Composable
fun toggleOptionRow(selected: Boolean, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickableNoIndication(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = if (selected) AppTypography.titleSmall().copy(color = AppColors2.primary)
            else AppTypography.body().copy(color = AppColors2.textPrimary),
        )
    }
}

/**
 * One labelled input of the buyer form over [value], with the field's message (an empty string
 * is none) under it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BuyerField(
    label: String,
    value: MutableState<String>,
    error: MutableState<String>?,
    requester: BringIntoViewRequester,
    required: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true,
    modifier: Modifier = Modifier.width(276.dp),
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        AddItemTitleView(title = label, required = required)
        Spacer(Modifier.size(8.dp))
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxWidth()
                .height(32.dp)
                .background(AppColors2.inputBackground()),
            contentAlignment = Alignment.TopStart,
        ) {
            CommonInputItemView(
                keyboardType = keyboardType,
                value = value.value,
                enabled = enabled,
                placeholder = stringResource(R.string.customer_input),
                onValueChange = { value.value = it },
                bringIntoViewRequester = requester,
                onClearTextClick = { value.value = "" },
            )
        }
        val message = error?.value.orEmpty()
        if (message.isNotEmpty()) {
            Text(
                text = message,
                style = AppTypography.errorStyle().copy(color = AppColors2.errorColor()),
                modifier = Modifier.padding(start = 12.dp, top = 4.dp),
            )
        }
    }
}

// The buyer form's fields. InvoiceViewModel.validateForm writes each field's message into a
// neighbouring form value (see there); each field shows the one its check writes.

/** The buyer's business registration number (the form's id type stays "registration_no"). */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerBankField(state: InvoiceFormState, requester: BringIntoViewRequester) =
    BuyerField(stringResource(R.string.e_invoice_buyer_registration_no), state.taxNumber, state.addressLine1, requester, required = true)

/** The buyer's tax identification number (TIN). */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editTinSection(state: InvoiceFormState, requester: BringIntoViewRequester) =
    BuyerField(stringResource(R.string.e_invoice_buyer_tin_no), state.eInvoiceCode, state.eInvoiceUuid, requester, required = true)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerEmailField(state: InvoiceFormState, requester: BringIntoViewRequester) =
    BuyerField(stringResource(R.string.e_invoice_buyer_email), state.postcode, state.city, requester, keyboardType = KeyboardType.Email)

/** The buyer's SST registration number ("NA" when it has none). */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerRemarkField(state: InvoiceFormState, requester: BringIntoViewRequester) =
    BuyerField(stringResource(R.string.e_invoice_buyer_sst_registration_no), state.addressLine2, state.addressLine3, requester, required = true)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerPhoneField(requester: BringIntoViewRequester, state: InvoiceFormState) =
    BuyerField(stringResource(R.string.e_invoice_buyer_contact_no), state.phoneNumber, state.email, requester, required = true, keyboardType = KeyboardType.Phone)

/**
 * The buyer's address: its line, city, postcode, state (picked from the list) and country; the
 * message of the address check goes under it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerAddressField(requester: BringIntoViewRequester, state: InvoiceFormState) {
    Column(modifier = Modifier.width(276.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BuyerField(stringResource(R.string.e_invoice_buyer_address), state.companyName, null, requester, required = true)
        BuyerField(stringResource(R.string.address_city), state.invoiceDate, null, requester, required = true)
        BuyerField(stringResource(R.string.address_post_code), state.remark, null, requester)
        Column(modifier = Modifier.fillMaxWidth()) {
            AddItemTitleView(title = stringResource(R.string.address_state), required = true)
            Spacer(Modifier.size(8.dp))
            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(AppColors2.inputBackground())
                    .clickableNoIndication { state.dialogVisible = true }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    text = state.buyerTitle.value.ifEmpty { stringResource(R.string.customer_input) },
                    style = AppTypography.body().copy(color = AppColors2.textPrimary),
                )
            }
        }
        BuyerField(stringResource(R.string.address_country), state.country, state.displayName, requester, enabled = false)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun editBuyerNameField(requester: BringIntoViewRequester, state: InvoiceFormState) =
    BuyerField(stringResource(R.string.e_invoice_buyer_name), state.recipientName, state.recipientTin, requester, required = true)

/** The buyer's id document number, a free remark of the taxpayer. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EditRemarkView(requester: BringIntoViewRequester, state: InvoiceFormState) =
    BuyerField(stringResource(R.string.common_remark), state.registrationNo, null, requester, modifier = Modifier.fillMaxWidth())
