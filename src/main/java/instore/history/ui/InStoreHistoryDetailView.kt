/*
 * Shows the detail panel for a selected in-store history order, together with its drawer and the
 * dialogs for refund, cancel, tips, SMS receipt and invoice. Order data and load state come from
 * OrderDetailViewModel. Refund, print, PIN and SMS actions go through OrderOperationViewModel.
 * Each dialog's visibility is a MutableState flag on one of these view models, or a local
 * remembered flag; a dialog's confirm or dismiss handler resets the flag it reads. The drawer and
 * all dialogs are composed through Teleport into a host taken from OrderRecordViewModel,
 * separately from the panel itself. The refund PIN dialog opens the refund detail dialog by
 * setting showCancelPinDialog.
 */
package instore.history.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import bottombar.OrderDetailBottomBar
import cancel.CancelOrderDialog
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_checkout.ui.view.dialog.OrderSelectBillDialogView
import com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter.tipsEnterDialog
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.Teleport
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_order.OrderRecordViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import config.ScreenConfig
import drawer.OrderDetailDrawer
import util.isTrue
import history.OrderHistoryDialog
import kotlinx.coroutines.launch
import ui.common.CommonLoading
import ui.common.commonDialog
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import app.pricing.PaymentChannels
import payment.getRefundUnsupportedChannels
import app.permission.ui.PermissionPinCodeDetailDialog
import app.permission.ui.PinCodeDialog
import app.checkout.dialog.RefreshLoadingDialog
import refund.RefundDialog
import section.OrderBasicInfoSection
import section.OrderFareSection
import section.OrderItemsSection
import section.OrderPaymentSection
import orderlist.sms.AlreadyPhoneNumberDialog
import smsverify.SmsVerifyDialog
import theme.colorCardBackground
import theme.colorHighlight
import theme.colorTextPrimary
import theme.colorTextSecondary
import theme.textStyleBody
import topbar.OrderDetailTopBar

/**
 * Read-only summary of the order under refund, shown while isShow is true; it is opened by tapping
 * the amount in the refund PIN dialog. Its dismiss handler clears
 * orderViewModel.showCancelPinDialog, which is the same state the main view passes in as isShow,
 * so dismissing hides it.
 */
@Composable
fun CheckRefundDetailDialog(
    isShow: MutableState<Boolean>, orderViewModel: OrderOperationViewModel
) {
    // While the flag is false, nothing inside is composed, including the view model lookup.
    if (isShow.value.isTrue()) {
        // viewModel() resolves against the current ViewModelStoreOwner, so it returns the same
        // OrderDetailViewModel instance as any other lookup under that owner.
        val orderDetailViewModel = viewModel<OrderDetailViewModel>()
        // The detail is read once per recomposition of this block; both the amount and the
        // order_by text come from this snapshot.
        val orderDetailModel = orderDetailViewModel.currentOrderDetail
        PermissionPinCodeDetailDialog(content = {
            Row(
                modifier = Modifier
                    .background(color = colorCardBackground(), shape = RoundedCornerShape(4.dp))
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This header row and the value row below each hold three Text cells of weight 1f,
                // so column n of the header lines up with column n of the values.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(com.fensaren.module_order_list.R.string.table_meal_number),
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(com.fensaren.module_checkout.R.string.permission_amount),
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = stringResource(com.fensaren.module_checkout.R.string.primission_order_by),
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // The value comes from the view model's table or meal number state rather than
                // from orderDetailModel.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = orderDetailViewModel.tableOrMealNumState.value,
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
                // Shows the order's receivable total, formatted by PriceFormatter; the PIN dialog
                // shows the same figure.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = PriceFormatter.format(orderDetailModel.fare.receivable_total),
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
                // A null order_by shows as an empty cell, so the row keeps three columns.
                Text(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    text = orderDetailModel.order_by ?: "",
                    style = textStyleBody().copy(color = colorTextSecondary())
                )
            }
        }, onDismissRequest = {
            orderViewModel.showCancelPinDialog.value = false
        })
    }
}

/**
 * PIN entry dialog that authorises a refund, shown while isShow is true (the main view binds it to
 * showRefundPinDialog). Entered digits live in orderViewModel.pinCodeDigits and change only
 * through its add, delete and clear calls. Commit joins them and hands them to verifyPinCode
 * together with the order detail.
 */
@Composable
fun CheckRefundPermissionDialog(
    isShow: MutableState<Boolean>, orderViewModel: OrderOperationViewModel
) {
    if (isShow.value.isTrue()) {
        val orderDetailViewModel = viewModel<OrderDetailViewModel>()
        val orderDetailModel = orderDetailViewModel.currentOrderDetail
        // The Context is captured during composition because onCommit runs later, outside
        // composition, and verifyPinCode needs it.
        val context = LocalContext.current
        // PinCodeDialog only renders pinCodeDigits; each key press is routed back through the
        // callbacks below.
        PinCodeDialog(pinCodes = orderViewModel.pinCodeDigits,
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = colorCardBackground(), shape = RoundedCornerShape(4.dp)
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = stringResource(com.fensaren.module_order_list.R.string.primission_order_refund),
                            style = textStyleBody().copy(color = colorTextPrimary())
                        )
                        // Tapping the amount sets showCancelPinDialog, which shows
                        // CheckRefundDetailDialog above this dialog.
                        Text(
                            modifier = Modifier.clickableNoIndication {
                                orderViewModel.showCancelPinDialog.value = true
                            },
                            text = PriceFormatter.format(orderDetailModel.fare.receivable_total),
                            style = textStyleBody().copy(color = colorHighlight())
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = stringResource(com.fensaren.module_order_list.R.string.permission_reason),
                            style = textStyleBody().copy(color = colorTextPrimary())
                        )
                        // A null or in-range index shows a preset reason, and an index equal to
                        // the list size shows the free text. For example, with three preset
                        // reasons: null shows the first, 1 shows the second, and 3 shows
                        // otherReasonInput.
                        Text(
                            text = if (orderViewModel.reasonIndex.value == null || orderViewModel.reasonIndex.value != orderViewModel.refundReasonResIds.size) {
                                stringResource(
                                    orderViewModel.refundReasonResIds[orderViewModel.reasonIndex.value ?: 0]
                                )
                            } else {
                                orderViewModel.otherReasonInput
                            },
                            textAlign = TextAlign.Right,
                            style = textStyleBody().copy(color = colorTextPrimary())
                        )
                    }
                }
            },
            onAddPinCode = {
                orderViewModel.addPinCode(it)
            },
            onCommit = {
                orderViewModel.verifyPinCode(
                    context,
                    orderDetailViewModel,
                    orderDetailModel,
                    orderViewModel.pinCodeDigits.joinToString(""),
                    {},
                    {}
                )
            },
            onClearLast = {
                orderViewModel.deletePinCodeDigit()
            },
            onDismiss = {
                orderViewModel.clearPinCodeDigits()
                orderViewModel.showRefundPinDialog.value = false
            }
        )
    }
}

/**
 * Top-level composable for the history detail, whose panel has a fixed width of 364dp. model
 * supplies the Teleport host. If model is null, null is passed as the host to both Teleport calls.
 */
@Composable
fun InStoreHistoryDetailView(
    model: OrderRecordViewModel? = null,
) {
    // Captured here and passed to both Teleport calls, together with the Context.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    // Both view models are scoped to the current owner. The top-level dialogs that look them up
    // again under the same owner get these same instances.
    val orderViewModel = viewModel<OrderDetailViewModel>()
    val operationViewModel = viewModel<OrderOperationViewModel>()

    // The scope is tied to this composition. It runs the SMS receipt invoice request and the
    // shift-page jump, and both are cancelled if this view leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Tips entered (the tips dialog's Done) load the detail again, as the unpaid list reloads on
    // them, so the dialog and the detail show them.
    LaunchedEffect(operationViewModel) {
        // collect suspends for as long as the effect lives. The effect restarts only if a
        // different operationViewModel instance arrives.
        operationViewModel.finishPageEvents.collect {
            if (it?.event == "event_tips_entered") orderViewModel.loadOrderDetail(orderViewModel.orderDetailId, true)
        }
    }

    // Registered once per composition. The callback gets the InvoiceResultContract result, which
    // may be null.
    val sendInvoiceLauncher = rememberLauncherForActivityResult(contract = InvoiceResultContract()) {
        // Only a result that asks for direct printing triggers printing; any other result, or no
        // result, does nothing here.
        if (it?.isPrintDirectly.isTrue()) {
            operationViewModel.printAllCheckoutRecord(orderViewModel.orderDetailId,
                orderViewModel.orderDetail3.getPayment()?.pay_records)
        }
    }

    // Remembered local flag for the voided-invoice confirmation. It is set by the top bar's
    // invoice click and cleared by that dialog's confirm or dismiss.
    var isCheckedRefundDialog by remember { mutableStateOf(false) }

    // Shared by the direct invoice-click path and the voided-invoice confirmation, so both send
    // the same refundOrder call with the orderDetail3 current at click time.
    fun onClickRefund() {
        operationViewModel.refundOrder(orderViewModel.orderDetail3)
    }

    // The detail panel is shown unless the drawer is open or, in split screen, nothing is selected
    if (!orderViewModel.getShowDetailDrawer().value && (!ScreenConfig.isSplitScreen() || orderViewModel.detailIndexState.value != -1)) {
        // Panel body with a fixed width, arranged SpaceBetween so the top bar stays at the top and
        // the bottom bar at the bottom.
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .width(364.dp)
                .clickableNoIndication { }
                .background(Color.White)
        ) {
            // Content appears only after a completed load that produced a detail. Any other load
            // state, or a completed load with no detail, shows CommonLoading instead.
            if (orderViewModel.detailLoadState == LoadState.Completed && orderViewModel.hasOrderDetail()) {
                // When invoice_info.status is "voided", the invoice click first asks for
                // confirmation; for any other status, or no invoice info, it goes straight to the
                // refund. The print icon appears only when the payment has at least one pay
                // record.
                OrderDetailTopBar(
                    orderViewModel.orderDetail3,
                    onInvoiceClick = {
                        val invoiceInfo = orderViewModel.orderDetail3.invoice_info
                        if (invoiceInfo?.status == "voided") {
                            isCheckedRefundDialog = true
                        } else {
                            onClickRefund()
                        }
                    },
                    showPrintIcon = orderViewModel.orderDetail3.getPayment()?.pay_records?.isNotEmpty()
                        .isTrue(),
                    onClickPrint = {
                        operationViewModel.printAllCheckoutRecord(orderViewModel.orderDetailId,
                            orderViewModel.orderDetail3.getPayment()
                                ?.pay_records)
                    },
                    onClickCancel = when {
                        // For bar tab orders a null handler is passed, so the top bar gets no
                        // cancel action. For all other orders the handler opens the bill selection
                        // dialog.
                        orderViewModel.orderDetail3.isBarTabOrder -> null
                        else -> {
                            {
                                operationViewModel.showBillDialog.value = true
                            }
                        }
                    },
                    onClickSmsReceipt = {
                        coroutineScope.launch {
                            // The invoice request of the current order detail is the launcher's
                            // input; its result is handled by the callback registered above.
                            InvoiceRequestCoroutine(sendInvoiceLauncher, orderViewModel).invoke(this)
                        }

                    }
                )

                // weight(1f) gives this scrolling column whatever height the top and bottom bars
                // leave. The four sections are drawn in this order from the same orderDetail3.
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                ) {
                    OrderBasicInfoSection(orderViewModel.orderDetail3)
                    OrderItemsSection(orderViewModel.orderDetail3)
                    OrderFareSection(orderViewModel.orderDetail3)
                    OrderPaymentSection(orderViewModel.orderDetail3)
                }

                // The bottom bar takes no parameters; among other things it is the entry point for
                // tips, which appear through getShowTipsInput.
                OrderDetailBottomBar()

            } else {
                // Also shown while a reload is running, since only a completed load renders the
                // content.
                CommonLoading()
            }
        }
    } else {
        // Empty placeholder of the same width, filling the full height, so the layout keeps its
        // width while the drawer is open or nothing is selected.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .width(364.dp)
                .fillMaxHeight()
                .clickableNoIndication { }
                .background(Color.White)
        ) {}
    }

    // The drawer is composed into the host under its own TeleportKey, separately from the panel.
    Teleport(
        model?.getTeleportHost()?.value,
        TeleportKey.IN_STORE_HISTORY_DETAIL_DRAWER,
        LocalContext.current,
        viewModelStoreOwner,
    ) {
        // The drawer shows only when the drawer flag is on and an order index is selected (index 0
        // or higher). getOrderDetail is a lambda, so it reads orderDetail3 when called, not when
        // composed.
        OrderDetailDrawer(
            isShow = orderViewModel.getShowDetailDrawer().value && orderViewModel.detailIndexState.value >= 0,
            getOrderDetail = {
                orderViewModel.orderDetail3
            },
            orderDetailV4 = orderViewModel.orderDetailV4
        )
    }

    // Every dialog below is composed into the host under the dialog TeleportKey. Visibility is
    // decided by each dialog's own flag, not by the panel's condition above.
    Teleport(
        model?.getTeleportHost()?.value,
        TeleportKey.IN_STORE_HISTORY_DETAIL_DIALOG,
        LocalContext.current,
        viewModelStoreOwner
    ) {
        // Voided-invoice confirmation; confirming clears the flag first and then starts the
        // refund.
        commonDialog(
            visible = isCheckedRefundDialog,
            message = stringResource(com.fensaren.module_order_list.R.string.e_invoice_invoice_refund_tips),
            confirmText = stringResource(com.fensaren.module_order_list.R.string.common_ok),
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                isCheckedRefundDialog = false
                onClickRefund()
            },
            onDismissRequest = {
                isCheckedRefundDialog = false
            },
        )

        // RefundDialog and CancelOrderDialog take no arguments.
        RefundDialog()
        CancelOrderDialog()

        // Bound to showCancelPinDialog, which the amount tap in the refund PIN dialog sets.
        CheckRefundDetailDialog(
            operationViewModel.showCancelPinDialog, operationViewModel
        )

        // No open shift: confirming goes to the shift page to open one.
        commonDialog(
            visible = operationViewModel.getShowUnableRefund().value,
            message = stringResource(com.fensaren.module_order_list.R.string.shift_unable_refund_yet),
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                operationViewModel.getShowUnableRefund().value = false
                JumpPageAction(coroutineScope).invoke()
            },
            onDismissRequest = { operationViewModel.getShowUnableRefund().value = false }
        )

        // Tips on the order's paid transactions (the bottom bar's tips entry)
        if (orderViewModel.getShowTipsInput().value) {
            // A missing bill list is passed as an empty list.
            tipsEnterDialog(
                billList = orderViewModel.orderDetail3.billList.orEmpty(),
                onDismiss = { orderViewModel.getShowTipsInput().value = false }
            )
        }

        // Check permission PIN code dialog for refund operation
        CheckRefundPermissionDialog(
            operationViewModel.showRefundPinDialog, operationViewModel
        )

        // The history dialog's visibility and data both come from OrderDetailViewModel getters.
        OrderHistoryDialog(
            isShow = orderViewModel.getShowHistoryDialog(),
            data = orderViewModel.getHistoryDialogData()
        )

        // Bound to showProgress, so the loading overlay follows the operation view model's
        // progress flag.
        RefreshLoadingDialog(operationViewModel.showProgress)

        // Refund not supported for the payment channel used
        if (operationViewModel.getShowUnsupportedRefund().value) {
            // Takes the first payment entry whose channel is in the unsupported-refund list. If
            // none matches, pay_channel.toString() yields the string "null", and null is passed
            // for the sub channel and payment form.
            val payAmountInfoModel = orderViewModel.orderDetail3.getPayment()?.pay_amount_infos?.firstOrNull {
                getRefundUnsupportedChannels()
                    .contains(it.pay_channel)
            }
            val paymentChannel = PaymentChannels.getPayChannelLabel(
                payChannel = payAmountInfoModel?.pay_channel.toString(),
                paySubChannel = payAmountInfoModel?.pay_sub_channel,
                paymentForm = payAmountInfoModel?.payment_form
            )
            // The channel label is inserted into the message. Confirm calls refundOrder again,
            // while cancel and dismiss only clear the flag.
            commonDialog(
                visible = true,
                onConfirm = { operationViewModel.refundOrder(orderViewModel.orderDetail3) },
                message = stringResource(
                    com.fensaren.module_order_list.R.string.payment_unsupport_refund,
                    paymentChannel
                ),
                onCancel = { operationViewModel.getShowUnsupportedRefund().value = false },
                onDismissRequest = { operationViewModel.getShowUnsupportedRefund().value = false },
            )
        }

        // SMS receipt bill selection
        if (operationViewModel.getShowSmsReceipt().value) {
            // Bills are read from currentOrderDetail rather than orderDetail3; a null list becomes
            // an empty one.
            val bills = orderViewModel.currentOrderDetail.billList ?: listOf()
            // On confirm the dialog's flag is cleared before SelectSmsReceiptBillAction runs with
            // the selection, so the selection dialog is gone by the time the action starts.
            OrderSelectBillDialogView(
                title = stringResource(com.fensaren.module_order_list.R.string.sms_sms_receipt),
                billList = bills,
                onConfirm = {
                    operationViewModel.getShowSmsReceipt().value = false
                    SelectSmsReceiptBillAction(operationViewModel, orderViewModel, bills).invoke(it)
                },
                onDismiss = { operationViewModel.getShowSmsReceipt().value = false },
            )
        }

        // Shown while the SMS sending flag is set; AlreadyPhoneNumberDialog takes no arguments.
        if (operationViewModel.getShowSmsSending().value) {
            AlreadyPhoneNumberDialog()

        }

        if (operationViewModel.getShowSmsVerify().value) {
            // The phone number comes from the view model's current SMS info, read at each
            // recomposition.
            SmsVerifyDialog(operationViewModel.getSmsInfo().phone_number, 15,
                success = { },
                failure = { })
        }
    }
}
