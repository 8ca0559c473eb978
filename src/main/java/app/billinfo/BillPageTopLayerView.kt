/*
 * Composes every dialog, overlay and toast that can sit above the bill page. Each piece appears
 * only while a flag or value on BillViewModel, SpecialDiscountViewModel or ToastState is set, and
 * its callbacks clear that flag and call back into the view model. Several flows pass control from
 * one dialog to the next: terminal selection to the cancel prompt to startPayment; the pre-auth
 * chooser to the capture or void confirm to the result dialog; the PIN dialogs to
 * showDiscountSheet to the discount actions; and the invoice request to its launcher to
 * setPaymentSuccess.
 */
package app.billinfo

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.ui.view.dialog.BillCheckoutSuccessDialog
import com.fensaren.module_checkout.ui.view.dialog.SpecialDiscountDialog
import com.fensaren.module_checkout.ui.view.dialog.SplitBillDialogView
import com.fensaren.module_checkout.special_discount.ui.view.SpecialDiscountDishListDialog
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import app.checkout.dialog.PayRecordDialog
import app.eventflow.ToastState
import app.permission.ui.PermissionPinCodeDetailDialog
import app.permission.ui.PinCodeDialog
import app.common.util.PriceFormatter
import util.isTrue
import app.ext.clickWithEffect
import checkout.discount.dialog.DeleteDialogHost
import checkout.dialog.AdjustCheckOutAmountDialog
import checkout.dialog.AutoSplitBillConfirmDialog
import checkout.dialog.BillTipsDialog
import checkout.dialog.CancelSplitConfirmDialog
import checkout.dialog.CheckoutConfirmDialogView
import checkout.dialog.CheckoutTipsDialog
import checkout.dialog.ConfirmClearTipsDialogView
import checkout.dialog.BarTabOperationConfirmDialog
import checkout.dialog.CouponSelectDialogView
import checkout.dialog.DiscountPriceDialogView
import checkout.dialog.ExitSplitBillConfirmDialog
import checkout.dialog.InputSplitNumberDialog
import checkout.dialog.InvoiceRecordRefresh
import checkout.dialog.KeyInCardNoDialog
import checkout.dialog.MixPaymentTipDialogView
import checkout.dialog.BarTabPreAuthCaptureSelectDialog
import checkout.dialog.ResetSplitBillConfirmDialog
import checkout.dialog.SplitBillByAAConfirmDialog
import checkout.dialog.SplitBillByAATipsDialog
import checkout.dialog.SplitBillBySeatConfirmDialog
import checkout.dialog.SplitBillConfirmDialog
import checkout.dialog.CheckoutTipsInputDialog
import checkout.dialog.VerifyPayRecordView
import checkout.dialog.DiscountDialogView
import checkout.dialog.NewTemporaryChargeDialog
import checkout.dialog.ShiftNeedStartDialogView
import checkout.ghl.DeviceSelectDialog
import dialog2.CashBoxConnectDialog
import ui.common.CommonToast
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import ui.common.LoadingWithText
import ui.common.commonDialog
import ui.bar_tab.dialog.TipsDialogs
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import app.checkout.phoneinput.PhoneInputDialog
import theme.BodyTextStyle
import theme.CardBackground
import theme.TextColorLink
import theme.TextColorPrimary
import theme.TextColorSecondary
import kotlinx.coroutines.launch

@Composable
fun BillPageTopLayerView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner. Any composable
    // under the same owner that asks for the same class shares this instance and its state.
    val viewModel: BillViewModel = viewModel()
    val calculatorViewModel: CalculatorViewModel = viewModel()
    val specialDiscountViewModel: SpecialDiscountViewModel = viewModel()
    // The cast requires the composition to be hosted with an Activity as its context; any other
    // Context throws ClassCastException here on the first composition.
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()

    // These dialogs are composed unconditionally on every recomposition, so whether any of them
    // actually shows is decided inside each one or by the state it reads.
    DiscountDialogView()
    NewTemporaryChargeDialog()
    AdjustCheckOutAmountDialog()
    CheckoutConfirmDialogView()
    CancelSplitConfirmDialog()
    AutoSplitBillConfirmDialog()
    DefaultFeeInfoViewV1()
    DiscountPriceDialogView()
    ReasonTextField()
    // Only the cash-box state object is passed; the dialog reads it itself, so changes to that
    // state recompose the dialog rather than this function.
    CashBoxConnectDialog(viewModel.cashBoxState)
    ShiftNeedStartDialogView()
    ConfirmClearTipsDialogView.showConfirmClearTipsDialog()
    SplitBillByAAConfirmDialog()
    CouponSelectDialogView.showCouponSelectDialog()
    ShiftHasNotStartedDialogView()
    CheckoutTipsInputDialog(viewModel)
    PayRecordDialog()
    SpecialDiscountDialog()
    CheckoutTipsDialog()
    SpecialDiscountDishListDialog()
    SplitBillDialogView()
    InputSplitNumberDialog()
    MixPaymentTipDialogView()
    SplitBillByAATipsDialog()
    ResetSplitBillConfirmDialog()
    ExitSplitBillConfirmDialog()
    SplitBillBySeatConfirmDialog()
    SplitBillConfirmDialog()
    CheckoutFailedDialogView()
    // The visibility is read as a plain Boolean here, so a change to that state recomposes this
    // function, which calls the dialog again with the new value.
    BillPageSettingDialog(viewModel.billSettingDialogVisible().value)
    // The card entry (its fields over the card-number pad, KeyInCardNoBottom) exists only while a
    // card is being keyed in.
    if (viewModel.isSelectingPayment()) {
        KeyInCardNoDialog(activity)
    }
    // DeleteDialogHost needs both conditions: dish selection must be active and the dish list must
    // be non-null with at least one entry. An empty or null list shows nothing even while
    // selecting.
    if (specialDiscountViewModel.isSelectingDishes.value) {
        if (!specialDiscountViewModel.dishList.isNullOrEmpty()) {
            DeleteDialogHost()
        }
    }

    // Terminal picker. Cancel only hides it. Confirm hides it and then branches on
    // terminalPending, described at the pending path below.
    if (viewModel.terminalSelecting.value) {
        val title = stringResource(R.string.rennofen_choose_terminal)
        DeviceSelectDialog(
            title = title,
            deviceList = viewModel.terminalDevices,
            savedTid = viewModel.savedTerminalId(),
            forcedTid = viewModel.selectedTerminalId,
            onCancel = { viewModel.terminalSelecting.value = false },
            onConfirm = { item, needCancel, flag ->
                viewModel.terminalSelecting.value = false
                if (viewModel.terminalPending.value) {
                    // Pending path: the chosen device id (empty string when null), needCancel and
                    // flag are stored on the view model before anything else. The cancel prompt's
                    // Confirm later reads them back through deviceId(), needCancel() and flag(),
                    // so these setters must run before cancelPromptVisible is set.
                    viewModel.terminalPending.value = false
                    viewModel.setDeviceId(item.device_id.orEmpty())
                    viewModel.setNeedCancel(needCancel)
                    viewModel.setFlag(flag)
                    // If the device reports is_need_cancel, payment starts at once with pending =
                    // true. Otherwise the cancel prompt is shown and payment waits for its
                    // Confirm.
                    if (item.is_need_cancel.isTrue()) {
                        viewModel.startPayment(
                            item.device_id.orEmpty(),
                            needCancel,
                            flag,
                            pending = true
                        )
                    } else {
                        viewModel.cancelPromptVisible.value = true
                    }
                } else {
                    // Not pending: payment starts directly with the chosen terminal and the
                    // default value for pending.
                    viewModel.startPayment(item.device_id.orEmpty(), needCancel, flag)
                }
            }
        )
    }

    // Confirm starts payment from the stored device id, needCancel and flag without the pending
    // argument. Cancel reopens the terminal picker so another terminal can be chosen. Dismissing
    // only hides the prompt and starts nothing.
    if (viewModel.cancelPromptVisible.value) {
        commonDialog(
            visible = viewModel.cancelPromptVisible.value,
            title = stringResource(R.string.cancel_payment_before_tips),
            confirmText = stringResource(R.string.cancel_shift),
            cancelText = stringResource(R.string.have_cancelled_payment),
            onConfirm = {
                viewModel.cancelPromptVisible.value = false
                viewModel.startPayment(
                    viewModel.deviceId(),
                    viewModel.needCancel(),
                    viewModel.flag()
                )
            },
            onCancel = {
                viewModel.cancelPromptVisible.value = false
                viewModel.terminalSelecting.value = true
            },
            onDismissRequest = { viewModel.cancelPromptVisible.value = false }
        )
    }
    if (viewModel.shiftingTerminal.value) {
        ShiftingTerminalDialog(
            title = stringResource(R.string.shifting_terminal),
            mixPaymentEnable = false
        )
    }
    // A blank loadingMessage hides this overlay, so setting it to an empty or whitespace-only
    // string is how it is removed.
    if (viewModel.loadingMessage.value.isNotBlank()) LoadingWithText(text = viewModel.loadingMessage.value)

    if (viewModel.splitDialogVisible.value) {
        // Mixed payment is offered only when more than one terminal is known. For example, two
        // devices give true, while one or zero give false.
        val mixEnable = viewModel.terminalDevices.size > 1
        // The trailing lambda asks the view model to show the mixed-payment dialog.
        ShiftingTerminalDialog(mixPaymentEnable = mixEnable) {
            viewModel.setShowMixPaymentDialog(true)
        }
    }
    if (viewModel.paymentSuccessVisible.value) {
        // Both the visibility flag and non-null tips are needed. With the flag set but
        // paymentSuccessTips() returning null, nothing is drawn.
        viewModel.paymentSuccessTips()?.let { tips ->
            PaymentSuccessDialogView(
                amount = tips.amount,
                paymentMethod = tips.payMethod,
                paymentChannel = tips.payChannel,
                instructions = tips.terminalInvoiceNumber,
                time = tips.payTime,
                txtTransactionNumber = tips.transactionNumber
            ) {
                // Closing passes the tips' own isClosed value on to setPaymentSuccess, rather than
                // a fixed true.
                viewModel.setPaymentSuccess(tips.isClosed)
            }
        }
    }
    // remarkText is used as the phone number shown for verification. Any non-blank value opens the
    // view, and both buttons reset it to an empty string, which removes the view.
    if (viewModel.remarkText.value.isNotBlank()) {
        // The pay-record view model is fetched only while verification is shown; its records are
        // handed to startRecordAction with verify = true.
        val payRecordViewModel: PayRecordViewModel = viewModel()
        // Same Activity cast as the top-level one, with the same requirement on the hosting
        // context.
        val context = LocalContext.current as Activity
        // On Confirm the record action starts first and remarkText is cleared afterwards, so the
        // phone value is still set while startRecordAction is called.
        VerifyPayRecordView(
            phone = viewModel.remarkText.value,
            onConfirm = {
                viewModel.startRecordAction(
                    context,
                    payRecordViewModel.records,
                    verify = true
                )
                viewModel.remarkText.value = ""
            },
            onCancel = {
                viewModel.remarkText.value = ""
            }
        )
    }
    if (viewModel.pinVisible.value) {
        ShiftingTerminalDialog(mixPaymentEnable = false)
    }
    if (viewModel.reasonVisible.value) {
        // The flag is passed in, though it is always true at this point because of the enclosing
        // check.
        ReasonDialog(viewModel.reasonVisible.value)
    }

    if (viewModel.loading.value) {
        LoadingWithText(text = stringResource(R.string.common_loading))
    }

    if (viewModel.confirmVisible.value) {
        // The amount to capture is recomputed on every recomposition. Either choice hides this
        // chooser and opens the matching confirm dialog below, whose Cancel button reopens the
        // chooser.
        BarTabPreAuthCaptureSelectDialog(
            viewModel.calculateNeedToCaptureAmount(),
            preAuthCaptureOnClick = {
                viewModel.confirmVisible.value = false
                viewModel.sendCaptureVisible.value = true
            },
            voidPreAuthOnClick = {
                viewModel.confirmVisible.value = false
                viewModel.voidPreAuthVisible.value = true
            },
            onDismissRequest = {
                viewModel.confirmVisible.value = false
            }
        )
    }
    // Confirm runs the capture; Cancel goes back to the pre-auth chooser.
    if (viewModel.sendCaptureVisible.value) {
        // The capture uses the order's bar_tab_id, or an empty string when orderDetail or the id
        // is null.
        BarTabOperationConfirmDialog(
            title = stringResource(R.string.bar_tab_send_pre_auth_capture),
            content = PriceFormatter.formatWithCurrency(viewModel.calculateNeedToCaptureAmount()),
            onCancel = {
                viewModel.confirmVisible.value = true
                viewModel.sendCaptureVisible.value = false
            },
            onConfirm = {
                viewModel.sendCaptureVisible.value = false
                viewModel.capturePreAuth(activity, viewModel.orderDetail?.bar_tab_id ?: "")
            },
            onDismissRequest = { viewModel.sendCaptureVisible.value = false },
        )
    }
    // A non-null preAuthResult shows the result dialog. Confirm clears the result before running
    // the model's optional callback, so a result set by that callback is not wiped out afterwards.
    // Close only clears it.
    viewModel.preAuthResult.value?.let {
        TipsDialogs.show(
            title = it.title,
            message = it.content,
            isSuccess = it.isSuccess,
            onConfirm = {
                viewModel.preAuthResult.value = null
                it.onConfirmButtonClick?.invoke()
            },
            onClose = { viewModel.preAuthResult.value = null },
        )
    }
    if (viewModel.voidPreAuthVisible.value) {
        // As the capture confirm: Cancel returns to the pre-auth chooser, and the void itself runs
        // from Confirm.
        BarTabOperationConfirmDialog(
            title = stringResource(R.string.bar_tab_void_pre_auth_confirm_title),
            content = stringResource(R.string.bar_tab_void_pre_auth_confirm_content),
            onCancel = {
                viewModel.confirmVisible.value = true
                viewModel.voidPreAuthVisible.value = false
            },
            onConfirm = {
                viewModel.voidPreAuthVisible.value = false
                viewModel.voidPreAuth(
                    orderId = viewModel.orderId,
                    barTabPreAuthPayments = viewModel.orderDetail?.bar_tab_info?.pre_auth_list,
                    onError = { message ->
                        viewModel.preAuthResult.value =
                            PreAuthResultDialogDataModel(isSuccess = false, title = message)
                    },
                    onSuccess = { viewModel.resetBill() }
                )
            },
            onDismissRequest = {
                viewModel.voidPreAuthVisible.value = false
            },
        )
    }
    if (viewModel.discountDialogVisible.value) {
        // Manual discount behind a PIN. Typed PIN input goes to setKeyword. Commit opens the
        // discount sheet for the "discount" key and applies the calculator discount in its
        // callback. Dismiss resets the keyword before hiding, so the next opening starts empty.
        PinCodeDialog(
            pinCodes = viewModel.permissionPinCodes,
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = CardBackground,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.permission_discount),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                        // The pending input text (empty when there is none) is followed by " / "
                        // and the formatted maximum only when maxAmount is positive. For example,
                        // input "10" with maxAmount 50 gives "10 / " plus 50 formatted with
                        // currency; with maxAmount 0 it gives "10".
                        Text(
                            text = (calculatorViewModel.pendingOutput?.showText?.value ?: "") +
                                if (calculatorViewModel.maxAmount <= 0) "" else " / " +
                                    PriceFormatter.formatWithCurrency(calculatorViewModel.maxAmount),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.permission_reason),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                        Text(
                            text = viewModel.discountReasonText(),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                    }
                }
            },
            onAddPinCode = { value -> viewModel.setKeyword(value) },
            onCommit = {
                viewModel.showDiscountSheet(arrayOf("discount")) {
                    // A fresh action is built from both view models and invoked at once inside the
                    // sheet's callback.
                    ApplyCalculatorDiscountAction(calculatorViewModel, viewModel)()
                }
            },
            onClearLast = {
                viewModel.clearDiscount()
            },
            onDismiss = {
                viewModel.resetKeyword()
                viewModel.discountDialogVisible.value = false
            }
        )
    }
    if (viewModel.specialDiscountVisible.value) {
        // Special-discount PIN dialog. It follows the same keyword, clear and dismiss handling as
        // the manual discount, but commits under the "special_discount" key and applies the
        // special discount instead.
        PinCodeDialog(
            pinCodes = viewModel.permissionPinCodes,
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = CardBackground,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.pay_special_discount),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                        // The count is the size of dishCountBySpuName followed by the items label.
                        // Tapping it opens the dish list dialog below, and that dialog's own
                        // dismiss hides it again.
                        Text(
                            text = specialDiscountViewModel.dishCountBySpuName.size.toString() +
                                stringResource(R.string.permission_items),
                            modifier = Modifier.clickWithEffect {
                                viewModel.specialDiscountListVisible.value = true
                            },
                            style = BodyTextStyle.copy(color = TextColorLink)
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.permission_discount),
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                        // Shows the selected special discount's name, or nothing when none is
                        // selected.
                        Text(
                            text = viewModel.selectedSpecialDiscount().value?.name
                                ?: "",
                            textAlign = TextAlign.Right,
                            style = BodyTextStyle.copy(color = TextColorPrimary)
                        )
                    }
                }
            },
            onAddPinCode = { value -> viewModel.setKeyword(value) },
            onCommit = {
                viewModel.showDiscountSheet(arrayOf("special_discount")) {
                    ApplySpecialDiscountAction(viewModel, specialDiscountViewModel)()
                }
            },
            onClearLast = {
                viewModel.clearDiscount()
            },
            onDismiss = {
                viewModel.resetKeyword()
                viewModel.specialDiscountVisible.value = false
            }
        )
    }
    if (viewModel.specialDiscountListVisible.value) {
        // Three header columns of equal weight (items, quantity, discount) sit above a lazy list
        // filled by SpecialDiscountDishRows.
        PermissionPinCodeDetailDialog(
            content = {
                Row(
                    modifier = Modifier
                        .background(
                            color = CardBackground,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .height(42.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        stringResource(R.string.permission_items),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextColorSecondary)
                    )
                    Text(
                        stringResource(R.string.permission_qty),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextColorSecondary)
                    )
                    Text(
                        stringResource(R.string.permission_discount),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        style = BodyTextStyle.copy(color = TextColorSecondary)
                    )
                }
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // The row builder is invoked with this LazyListScope, so it adds its items
                    // directly into this list.
                    SpecialDiscountDishRows(specialDiscountViewModel, viewModel)(this)
                }
            },
            onDismissRequest = {
                viewModel.specialDiscountListVisible.value = false
            }
        )
    }
    if (viewModel.tipsDialogVisible.value) {
        BillTipsDialog()
    }
    if (viewModel.phoneInputDialogVisible().value) {
        // Input is limited to 15 characters and starts from the receipt model's phone number. Done
        // hides the dialog before sending to the entered number. Dismiss hides it and replaces the
        // receipt model with an empty one.
        PhoneInputDialog(
            initialNumber = viewModel.smsReceiptModel().phone_number,
            maxLength = 15,
            onDoneClick = {
                viewModel.phoneInputDialogVisible().value = false
                viewModel.sendSmsReceipt(it)
            },
            onDismiss = {
                viewModel.phoneInputDialogVisible().value = false
                viewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
            }
        )
    }

    if (viewModel.invoiceRequest() != null) {
        // The launcher is registered only while an invoice request exists. A result whose
        // isSuccess holds marks the payment as successful, with true passed to setPaymentSuccess.
        val launcher = rememberLauncherForActivityResult(InvoiceResultContract()) {
            if (it?.isSuccess.isTrue()) {
                viewModel.setPaymentSuccess(true)
            }
        }
        InvoiceRecordRefresh(
            onLaunch = {
                viewModel.invoiceRequest()?.let {
                    launcher.launch(it)
                }
            },
            onRefresh = {
                viewModel.viewModelScope.launch {
                    InvoiceRecordRefreshAction(viewModel)()
                }
            },
            onDismiss = {
                viewModel.setInvoiceRequest(null)
                viewModel.setPaymentSuccess(true)
            }
        )
    }
    // The checkout-success dialog shows while orderDetailV4 is non-null. Return clears it and
    // marks the payment successful, which is the same final call the invoice path makes.
    viewModel.orderDetailV4()?.let { order ->
        BillCheckoutSuccessDialog(
            orderDetailModel = order,
            onPrintReceipt = {
                viewModel.viewModelScope.launch {
                    // Printing runs in the view model's scope, with the record id from the
                    // callback's argument and true as the second argument.
                    viewModel.printReceipt(it.checkout_record_id, true)
                }
            },
            onSmsReceipt = {
                viewModel.sendReceipt(
                    it.checkout_record_id ?: "",
                    viewModel.orderDetailV4()!!.order_id,
                    viewModel.customerHolder.state.value?.phone,
                    viewModel.customerHolder.state.value?.name
                )
            },
            onReturn = {
                viewModel.setOrderDetailV4(null)
                viewModel.setPaymentSuccess(true)
            }
        )
    }

    // toastText is shown with the loading overlay rather than as a toast; a blank value hides it.
    if (ToastState.toastText.value.isNotBlank()) {
        LoadingWithText(text = ToastState.toastText.value)
    }
    if (ToastState.inputText.value.isNotBlank()) {
        // The size falls back to MEDIUM when ToastState.toastSize is null. The dismiss callback
        // does nothing, so this code never clears inputText, and the toast stays until that text
        // becomes blank.
        CommonToast(
            text = ToastState.inputText.value,
            iconRes = ToastState.toastIconRes,
            size = ToastState.toastSize ?: CommonToastSize.MEDIUM,
            onDismissRequest = {}
        )
    }
}
