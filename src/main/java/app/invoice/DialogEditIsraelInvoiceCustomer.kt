/*
 * Shows a modal dialog where the user enters the customer details for an invoice and then submits
 * it. The fields read from and write into the form state of an IsraelInvoiceViewModel. The
 * invoiceType value decides which pair of identity fields appears. Phone and address fields follow
 * in both cases. Each field is an EditCustomerStatusView bound straight to a MutableState, so
 * typing updates view model state at once with no separate save step. Submit asks the view model
 * to build a create model, and issues the invoice only when that model is not null.
 */
package app.invoice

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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.IsraelInvoiceViewModel
import com.fensaren.module_crm.dialog.AddItemTitleView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.window.DialogProperties
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.CommonInputItemView
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * Draws the whole dialog. The caller controls its lifetime: showDialog is fixed to true, so
 * closing only happens when the caller stops composing this function after onDismissClick or
 * onFinish.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DialogEditIsraelInvoiceCustomer(
    onDismissClick: () -> Unit,
    onFinish: () -> Unit,
) {
    // One requester is created per dialog and handed to every input, so all fields share the same
    // BringIntoViewRequester instance.
    val requester = remember { BringIntoViewRequester() }
    // viewModel() with an explicit store owner returns the instance already scoped to that owner,
    // so this dialog sees the same form state as other screens using that owner. checkNotNull
    // throws IllegalStateException with the given message when no owner is provided.
    val viewModel: IsraelInvoiceViewModel = viewModel(
        modelClass = IsraelInvoiceViewModel::class.java,
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    )

    // The formState accessors return MutableState objects; the fields below write into them
    // directly.
    val vmModel = viewModel.formState
    val focusManager = LocalFocusManager.current

    val scrollState = rememberLazyListState()

    // Width is fixed at 398dp. Height can grow from 402dp up to a 600dp cap, past which the
    // LazyColumn scrolls.
    val boxWith = 398.dp
    val boxHeight = 402.dp

    // Back press and outside taps both route to onDismissClick. usePlatformDefaultWidth = false
    // lets the fixed width above apply instead of the platform dialog width.
    CommonCloseableDialog(
        modifier = Modifier
            .width(boxWith)
            .heightIn(
                min = boxHeight,
                max = 600.dp
            )
            .clickableNoIndication {
                // A tap anywhere on the dialog body that no child consumes clears focus, which
                // takes focus off the active input.
                focusManager.clearFocus()
            },
        showDialog = true,
        onDismissRequest = { onDismissClick.invoke() },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = true, dismissOnClickOutside = true),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the exact value "regular" selects the general invoice title; every other value
            // selects the business invoice title.
            val title =
                if (viewModel.invoiceType.value == "regular") stringResource(R.string.israel_general_invoice) else stringResource(
                    R.string.israel_business_invoice
                )
            InvoiceCustomerTitleView(title)
            //可编辑项
            LazyColumn(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .padding(end = 24.dp)
                    .padding(vertical = 24.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                state = scrollState
            ) {
                // This must use the same test as the title. "regular" shows the customer's name and
                // id number. Any other invoiceType value shows the company name and tax id instead.
                if (viewModel.invoiceType.value == "regular") {
                    // The regular branch adds two items, name and id number, both marked required.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {

                            //客户名字
                            EditCustomerStatusView(
                                label = stringResource(R.string.israel_customer_name),
                                value = vmModel.customerName(),
                                required = true,
                                requester = requester
                            )


                        }
                    }
                    // Unlike the name field, this one also shows the individual id error text held
                    // by the view model.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The customer's id number, which a general invoice is issued to.
                            EditCustomerStatusView(
                                label = stringResource(R.string.israel_tzch),
                                value = vmModel.individualId(),
                                required = true,
                                errorState = vmModel.individualIdError(),
                                requester = requester
                            )
                        }
                    }
                } else {
                    // Bound to the same customerName state as the regular branch, so switching
                    // invoiceType keeps whatever was typed there.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {

                            //公司名字
                            EditCustomerStatusView(
                                label = stringResource(R.string.israel_company_name),
                                value = vmModel.customerName(),
                                required = true,
                                requester = requester
                            )


                        }
                    }

                    // Uses the same label resource as the individual id field but binds to
                    // companyId and companyIdError, so the two id values are kept apart in the
                    // view model.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {

                            //税号
                            EditCustomerStatusView(
                                label = stringResource(R.string.israel_tzch),
                                value = vmModel.companyId(),
                                required = true,
                                errorState = vmModel.companyIdError(),
                                requester = requester
                            )


                        }
                    }
                }

                // Shown for both invoice types. It is not marked required, and it uses the phone
                // keyboard.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        //电话号码
                        EditCustomerStatusView(
                            label = stringResource(R.string.israel_phone_number),
                            value = vmModel.phone(),
                            errorState = vmModel.phoneError(),
                            keyboardType = KeyboardType.Phone,
                            requester = requester
                        )
                    }
                }
                // The last field uses ImeAction.None instead of the default Next, since no field
                // follows it.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {

                        //地址
                        EditCustomerStatusView(
                            label = stringResource(R.string.israel_address),
                            value = vmModel.email(),
                            imeAction = ImeAction.None,
                            requester = requester
                        )


                    }
                }
            }
            // Separates the scrolling fields from the fixed button row, which stays below the list
            // and does not scroll.
            CommonDivider(color = AppColors2.dividerColor())

            //button
            Row(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(end = 24.dp)
                    .height(88.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted spacer takes all free width, so the submit button sits at the end
                // of the row.
                Spacer(
                    Modifier.weight(
                        weight = 1f
                    )
                )

                // The trailing lambda is the click handler for submit.
                ActionButton(
                    modifier = Modifier
                        .width(140.dp)
                        .height(40.dp),
                    text = stringResource(R.string.israel_submit)
                ) {
                    // The view model decides whether the current form state can form a valid
                    // model.
                    val invoiceModel = viewModel.buildCreateModel()
                    // When the model is null, nothing happens here and the dialog stays open; any
                    // error text has to come from the view model's error states.
                    if (invoiceModel != null) {
                        // Success and failure both call onFinish, so the caller gets the same
                        // signal either way and must check view model state if it needs the
                        // outcome.
                        viewModel.issueInvoice(
                            model = invoiceModel,
                            onInvoiceSuccess = {
                                onFinish()
                            },
                            onInvoiceFailure = {
                                onFinish()
                            }
                        )
                    }
                }

            }


        }
    }
}

/**
 * Draws one labelled input bound to value, with an optional error line below it. The caller owns
 * both states; this function only reads and writes them.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EditCustomerStatusView(
    label: String,
    value: MutableState<String>,
    required: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    errorState: MutableState<String> = mutableStateOf(""),
    imeAction: ImeAction = ImeAction.Next,
    maxLines: Int = Int.MAX_VALUE,
    requester: BringIntoViewRequester,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // The required flag is passed on to the title view, which handles how a required field is
        // marked.
        AddItemTitleView(title = label, required = required)
        Spacer(modifier = Modifier.size(8.dp))
        // The input area is fixed at 32dp tall and indented 12dp.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxWidth()
                .height(32.dp)
                .background(AppColors2.inputBackground())
        ) {
            // onValueChange writes every edit straight into the caller's state, so the shown text
            // and the view model value never diverge.
            CommonInputItemView(
                value = value.value,
                placeholder = stringResource(R.string.customer_input),
                keyboardType = keyboardType,
                imeAction = imeAction,
                onValueChange = {
                    value.value = it
                },
                maxLines = maxLines,
                bringIntoViewRequester = requester
            ) {
                // The trailing callback of CommonInputItemView empties the bound value.
                value.value = ""
            }
        }
        // The error line is composed only for non-empty text. Callers that pass no errorState get
        // a fresh empty state by default, so those fields never show an error.
        if (errorState.value.isNotEmpty()) {
            Text(
                text = errorState.value,
                style = AppTypography.errorStyle().copy(color = AppColors2.errorColor()),
                modifier = Modifier
                    .padding(start = 12.dp)
                    .padding(top = 4.dp)
                    .fillMaxWidth()
            )
        }
    }
}

/**
 * Header showing the invoice type title on the left, with a divider under it.
 */
@Composable
private fun InvoiceCustomerTitleView(title: String) {
    Column {
        // The end padding of 70dp is larger than the 24dp start padding, which keeps that much
        // width on the right free of the title row.
        Row(
            modifier = Modifier
                .padding(start = 24.dp)
                .padding(end = 70.dp)
                .height(72.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier,
                textAlign = TextAlign.Start,
                style = AppTypography
                    .titleStyle()
                    .copy(color = AppColors2.titleColor())
            )

            // The weighted spacer keeps the title pinned to the start however short it is.
            Spacer(
                Modifier.weight(
                    weight = 1f
                )
            )
        }

        // The divider spans the full column width, because it sits outside the padded row.
        CommonDivider(color = AppColors2.dividerColor())
    }
}
