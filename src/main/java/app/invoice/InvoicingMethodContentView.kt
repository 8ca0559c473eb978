/*
 * Shows a modal card of invoicing options once the view model's load state is Completed: print a
 * QR code (when enabled), type taxpayer details by hand, or pick one of the customer's saved
 * taxpayer records. Four remembered flags and one remembered taxpayer drive a chain of dialogs.
 * The edit or select dialog stores a taxpayer and raises the confirm flag. The confirm dialog then
 * passes that taxpayer and its checkbox choice to selectCustomerForInvoice. On success the select,
 * edit and confirm flags are cleared and onFinish closes the view; on failure the same flags are
 * cleared but the card stays open.
 */
package app.invoice

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.InvoiceViewModel
import com.fensaren.module_crm.invoice.ui.DialogEditBuyer
import com.fensaren.module_crm.invoice.ui.DialogSelectBuyer

import app.ext.clickableNoIndication
import app.ext.clickableNoIndicationPreventQuick

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun InvoicingMethodContentView(viewModel: InvoiceViewModel, onFinish: () -> Unit) {
    val context = LocalContext.current
    // The Activity is needed by viewModel.print; the cast assumes this composable is hosted
    // directly in an Activity context.
    val activity = context as Activity

    val isEditDialogShowed = remember {
        mutableStateOf(false)
    }

    // Becomes the confirm dialog's initialSelected value: set true only from the edit dialog when
    // the customer has a non-empty user_id, and set false on both saved-record paths.
    val isDialogOptionShowedEdit = remember {
        mutableStateOf(false)
    }

    // Read on every composition, so it is null when either customerState or its list is null, and
    // the saved-record option is then hidden.
    val taxPayerInfoList = viewModel.customerState.value?.taxpayer_info_list
    val isSelectDialogShowed = remember {
        mutableStateOf(false)
    }

    // Holds the taxpayer the confirm dialog will show; the value persists after dialogs close, but
    // the confirm dialog is drawn only while isShowBuyerList is also true.
    val selectedTaxPayer = remember {
        mutableStateOf<TaxpayerInfoModel?>(null)
    }

    val isShowBuyerList = remember {
        mutableStateOf(false)
    }

    // Full-screen mask: a tap anywhere outside the inner card calls onFinish.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.dialogMask())
            .clickableNoIndication(onClick = onFinish),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(400.dp)
                .heightIn(max = 300.dp)
                .background(
                    Color.White,
                    AppShapes.dialogShape()
                )
                // Consumes clicks on the card so the outer dismiss handler is not triggered
                .clickableNoIndication(onClick = {}),
            contentAlignment = Alignment.TopStart

        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(R.string.e_invoice_invoicing_method),
                    style = AppTypography.title().copy(color = AppColors2.titleText()),
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .padding(bottom = 24.dp)
                        .padding(horizontal = 40.dp)
                )
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .padding(bottom = 40.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // While loading or in any other state, only the title is shown above an empty
                    // column.
                    if(viewModel.loadState.value == LoadState.Completed) {
                        if(viewModel.qrCodeEnabled.value) {
                            OptionView(
                                title = stringResource(R.string.e_invoice_print_e_invoice_qr_code),
                                onClick = {
                                    viewModel.print(activity)
                                }
                            )
                        }

                        OptionView(
                            title = stringResource(R.string.e_invoice_fil_taxpayer_information),
                            onClick = { editDialogShowed(isEditDialogShowed, true) }
                        )
                        // With one saved record the list dialog is skipped: size 1 goes straight
                        // to confirm with that record, while size 3, for example, opens
                        // DialogSelectBuyer first.
                        if (taxPayerInfoList != null && taxPayerInfoList.isNotEmpty()) {
                            OptionView(
                                title = stringResource(R.string.e_invoice_select_customer_invoice_information),
                                onClick = {
                                    if (taxPayerInfoList.size > 1)
                                        selectDialogShowed(isSelectDialogShowed, true)
                                    else {
                                        // Saved records start with the confirm checkbox unchecked.
                                        isDialogOptionShowedEdit(isDialogOptionShowedEdit, false)
                                        updateSelectedTaxPayer(selectedTaxPayer, taxPayerInfoList.first())
                                        selectShowBuyerList(isShowBuyerList, true)
                                    }
                                }
                            )
                        }
                    }
                }
            }
            // Declared after the Column, so the icon is placed in the top-end corner over the card
            // content; because clickable comes before padding, the touch area is 22 + 2 × 24 =
            // 70dp square.
            Image(
                painter = painterResource(R.drawable.icon_common_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .clickableNoIndication(onClick = onFinish)
                    .padding(24.dp)
                    .size(22.dp)
                    .align(Alignment.TopEnd)
            )
        }

    }

    // onSelect does not clear the edit flag, so the edit dialog stays composed while the confirm
    // dialog is shown; the flag is cleared only by its own onFinish or by an invoice result.
    if (isEditDialogShowed(isEditDialogShowed)) {
        DialogEditBuyer(
            onFinish = { editDialogShowed(isEditDialogShowed, false) },
            onSelect = { selected ->
                // Offer the account option only when the customer has a user id
                val hasAccount = viewModel.customerState.value?.user_id?.isNotEmpty() ?: false
                isDialogOptionShowedEdit(isDialogOptionShowedEdit, hasAccount)

                updateSelectedTaxPayer(selectedTaxPayer, selected)
                selectShowBuyerList(isShowBuyerList, true)
            }
        )
    }

    // Read again here so DialogSelectBuyer never receives null; if the list turns null while the
    // flag is true, the dialog simply stops being drawn and the flag stays set.
    val taxpayers = viewModel.customerState.value?.taxpayer_info_list
    if (isSelectDialogShowed(isSelectDialogShowed) && taxpayers != null) {
        // As with the edit dialog, choosing a record leaves the select flag true and only raises
        // the confirm flag, so dismissing confirm returns to the still-open list.
        DialogSelectBuyer(
            taxpayerInfoList = taxpayers,
            onDismissClick = {
                selectDialogShowed(isSelectDialogShowed, false)
            },
            onSelectClick = { selected ->
                isDialogOptionShowedEdit(isDialogOptionShowedEdit, false)
                updateSelectedTaxPayer(selectedTaxPayer, selected)
                selectShowBuyerList(isShowBuyerList, true)
            }
        )
    }

    // Captured once per composition; the confirm callback sends this exact instance to the view
    // model.
    val taxPayer = selectedTaxPayer(selectedTaxPayer)
    if(isShowBuyerList(isShowBuyerList) && taxPayer != null) {
        // The checkbox result is forwarded as shouldUpdate; success closes every dialog and this
        // view, while failure closes the dialogs so the user is back at the option card.
        DialogSelectBuyerConfirm(
            model = taxPayer,
            initialSelected = isDialogOptionShowedEdit(isDialogOptionShowedEdit),
            onDismissClick = {
                selectShowBuyerList(isShowBuyerList, false)
            },
            onConfirmClick = { selected ->
                viewModel.selectCustomerForInvoice(
                    taxpayerInfo = taxPayer,
                    shouldUpdate = selected,
                    onInvoiceSuccess = {
                        selectDialogShowed(isSelectDialogShowed, false)
                        editDialogShowed(isEditDialogShowed, false)
                        selectShowBuyerList(isShowBuyerList, false)
                        onFinish()
                    },
                    onInvoiceFailure = {
                        selectDialogShowed(isSelectDialogShowed, false)
                        editDialogShowed(isEditDialogShowed, false)
                        selectShowBuyerList(isShowBuyerList, false)
                    }
                )
            }
        )
    }

    // Composed unconditionally after all other dialogs and given the view model's errorMessage
    // holder, not a snapshot of its value.
    DialogInvoiceError(viewModel.errorMessage)
}

/**
 * Each helper below only reads or writes the value of the state passed in; writes cause Compose to
 * recompose whatever read that state.
 */
private fun selectDialogShowed(isSelectDialogShowed: MutableState<Boolean>, value: Boolean) {
    isSelectDialogShowed.value = value
}

private fun isSelectDialogShowed(isSelectDialogShowed: MutableState<Boolean>): Boolean = isSelectDialogShowed.value

private fun editDialogShowed(isEditDialogShowed: MutableState<Boolean>, value: Boolean) {
    isEditDialogShowed.value = value
}

private fun updateSelectedTaxPayer(selectedTaxPayer: MutableState<TaxpayerInfoModel?>, value: TaxpayerInfoModel) {
    selectedTaxPayer.value = value
}

private fun selectShowBuyerList(isShowBuyerList: MutableState<Boolean>, value: Boolean) {
    isShowBuyerList.value = value
}

private fun selectedTaxPayer(selectedTaxPayer: MutableState<TaxpayerInfoModel?>): TaxpayerInfoModel? = selectedTaxPayer.value

private fun isShowBuyerList(isShowBuyerList: MutableState<Boolean>): Boolean = isShowBuyerList.value

private fun isEditDialogShowed(isEditDialogShowed: MutableState<Boolean>): Boolean = isEditDialogShowed.value

/**
 * Shares its name with the one-argument reader below; the overload with a Boolean writes, the
 * other reads.
 */
private fun isDialogOptionShowedEdit(isDialogOptionShowedEdit: MutableState<Boolean>, value: Boolean) {
    isDialogOptionShowedEdit.value = value
}

private fun isDialogOptionShowedEdit(isDialogOptionShowedEdit: MutableState<Boolean>): Boolean = isDialogOptionShowedEdit.value

/**
 * Full-width, 46dp tall outlined button; clip comes before the click and background modifiers so
 * both follow the button shape, and the accent border and text colour match.
 */
@Composable
private fun OptionView(title: String, onClick: () -> Unit) {
    val shape = AppShapes.buttonShape()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(shape)
            .clickableNoIndicationPreventQuick(
                onClick = onClick,
            )
            .background(androidx.compose.ui.graphics.Color.White)
            .border(1.dp, AppColors2.accent(), shape)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The accent colour is passed positionally to copy, where it fills the first parameter,
        // the text colour.
        Text(
            text = title,
            style = AppTypography.optionText().copy(AppColors2.accent())
        )
    }
}
