/*
 * Draws every overlay of the checkout bill screen from one composable: dialogs, keyboards, loading
 * indicators, payment-terminal prompts, receipt inputs and global toasts. Nearly all state comes
 * from BillViewModel, with CalculatorViewModel and SpecialDiscountViewModel for discount input and
 * the shared AppEventHub for global loading and toast text. Each overlay is shown by an if-check
 * on an observable flag or nullable value, so a callback changes what is on screen by writing that
 * state, and the next recomposition adds or removes the overlay. Closing callbacks clear their own
 * flag before doing further work, and failure callbacks set the flag again to reopen the same
 * input.
 */
package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.FinalPaymentModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.model.deepCopy as deepCopyBillOrder
import com.fensaren.module_checkout.model.isCancellableWhilePending
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.special_discount.ui.view.SpecialDiscountCancelDialog
import com.fensaren.module_checkout.special_discount.ui.view.specialDiscountDishListDialog
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.ui.view.dialog.AcceptedPrintConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.AmountKeyboardDialog
import com.fensaren.module_checkout.ui.view.dialog.CancelOrderExemptionDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.CheckoutLoadingDialog
import com.fensaren.module_checkout.ui.view.dialog.ComboOptionDialog
import com.fensaren.module_checkout.ui.view.dialog.ConsumptionDialog
import com.fensaren.module_checkout.ui.view.dialog.CouponMarkDialog
import com.fensaren.module_checkout.ui.view.dialog.CreatedPrintConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.DiscountOptionDialog
import com.fensaren.module_checkout.ui.view.dialog.DiscountPasswordConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.EcrTerminalMessageDialog
import com.fensaren.module_checkout.ui.view.dialog.EstimatedTimeTipsDialog
import com.fensaren.module_checkout.ui.view.dialog.ExemptFeeListDialog
import com.fensaren.module_checkout.ui.view.dialog.InvoiceDialog
import com.fensaren.module_checkout.ui.view.dialog.MenuAvailabilityDialog
import com.fensaren.module_checkout.ui.view.dialog.MultiOrderCommonDialog
import com.fensaren.module_checkout.ui.view.dialog.OrderRestoreDialog
import com.fensaren.module_checkout.ui.view.dialog.PasswordDiscountDialog
import com.fensaren.module_checkout.ui.view.dialog.PayRecordDialog
import com.fensaren.module_checkout.ui.view.dialog.PaymentFailedDialogContent
import com.fensaren.module_checkout.ui.view.dialog.PaymentSuccessDialog
import com.fensaren.module_checkout.ui.view.dialog.PaymentSuccessProgressDialog
import com.fensaren.module_checkout.ui.view.dialog.RechargeInterceptDialog
import com.fensaren.module_checkout.ui.view.dialog.RefundConfirmDialog
import com.fensaren.module_checkout.ui.view.dialog.RefundDialog
import com.fensaren.module_checkout.ui.view.dialog.RemoveOrderDialog
import com.fensaren.module_checkout.ui.view.dialog.SmartExemptionAskDialog
import com.fensaren.module_checkout.ui.view.dialog.SpecialDiscountDialog
import com.fensaren.module_checkout.ui.view.dialog.SplitBillDialogView
import com.fensaren.module_checkout.ui.view.dialog.StoredValueErrorDialog
import com.fensaren.module_checkout.ui.view.dialog.TakeawayReadyTimeDialog
import com.fensaren.module_checkout.ui.view.dialog.WeighKeyboardDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.view_model.EmailReceiptRequest
import com.fensaren.module_checkout.view_model.sendEmailReceipt
import com.fensaren.module_checkout.view_model.sendSmsReceipt
import com.fensaren.module_common.calculator.model.deepCopy as deepCopyCalculatorOutput
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ActionDialog
import com.fensaren.module_common.ui.view.CommonTipsDialog
import com.fensaren.module_common.ui.view.CommonToast
import com.fensaren.module_common.ui.view.LoadingIndicator2
import com.fensaren.module_common.ui.view.dialog.CommonStateDialog
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import alert.PreAuthResultDialog
import event.AppEventHub
import ext.orFalse
import kotlinx.coroutines.launch
import panel.InfoPanel
import panel.InputBoxView
import panel.TablePanelDialog
import phone.PhoneInputDialog
import progress.GlobalProgressMessage
import receipt.EmailConfirmDialog
import receipt.EmailInputDialog
import app.utils.ResourceHelper
import terminal.TerminalPickerDialog
import theme.AppColors
import theme.AppTypography

/**
 * 悬浮层
 * */
@Composable
fun BillPageTopLayerView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so any composable
    // under the same owner that asks for BillViewModel gets the same object and the same state.
    val billViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val specialDiscountViewModel = viewModel<SpecialDiscountViewModel>()
    // The cast throws a ClassCastException if this composable is hosted in a context that is not
    // an Activity; PaymentFailedDialogContent and PasswordDiscountDialog receive this Activity.
    val mActivity = LocalContext.current as Activity
    // This scope is cancelled when the composable leaves composition, so work launched on it stops
    // with the screen; the ECR error dialog's fallback onExit and the invoice-later action use
    // viewModelScope instead, so they keep running afterward.
    val mCoroutineScope = rememberCoroutineScope()

    // 询问是否开启智能减免金额
    SmartExemptionAskDialog()
    // 取消订单减免
    CancelOrderExemptionDialog()
    // Bill 确认下单
    CheckoutConfirmDialog()
    // Bill 订单移除
    RemoveOrderDialog()
    // 多订单的公共对话框
    MultiOrderCommonDialog()
    // Bill 支付失败
    PaymentFailedDialogContent(
        billViewModel,
        mActivity,
    )
    // 减免列表
    ExemptionListDialog()
    // 金额键盘
    AmountKeyboardDialog()
    // 添加备注键盘
    RemarkKeyboardDialog()
    // This dialog and the parameterless dialogs around it are called on every recomposition, so
    // any decision about whether they are visible is made inside them, not by this function.
    CommonStateDialog(billViewModel.commonDialogModel())
    // 增加减免的 dialog
    AddExemptionDialog()
    // 加入餐单恢复界面弹窗
    OrderRestoreDialog()
    // 退款确认信息
    RefundConfirmDialog()
    // Like CommonStateDialog above, this dialog takes its model from a BillViewModel getter on
    // each recomposition rather than through a flag checked here.
    RechargeInterceptDialog(billViewModel.rechargeInterceptModel())
    // 预计时间提示
    EstimatedTimeTipsDialog()
    // 消费界面
    ConsumptionDialog(billViewModel)
    // 支付记录界面
    PayRecordDialog(billViewModel)
    // 退款界面
    RefundDialog(billViewModel)
    // 过程中的全局消息
    GlobalProgressMessage()
    // 支付成功的弹窗
    PaymentSuccessDialog()
    // 支付成功进度提示弹窗
    PaymentSuccessProgressDialog()
    // 特殊折扣
    SpecialDiscountDialog()
    // 储值误差提示弹窗
    StoredValueErrorDialog()
    // 特殊折扣菜品列表
    specialDiscountDishListDialog()
    // 拆单
    SplitBillDialogView()
    // 券制作标记弹窗
    CouponMarkDialog()
    // 称重键盘
    WeighKeyboardDialog()
    // 给外卖订单修改就绪时间
    TakeawayReadyTimeDialog()
    // 主套餐选项选择界面
    ComboOptionDialog()
    // Bill 界面手动折扣密码确认框
    DiscountPasswordConfirmDialog()
    // Bill menu 可用展示
    MenuAvailabilityDialog()
    CreatedPrintConfirmDialog()
    AcceptedPrintConfirmDialog()

    // 折扣选项：打开折扣键盘或特殊折扣
    DiscountOptionDialog(
        billViewModel,
        {},
        {
            // Prepares the calculator before the discount keyboard opens. The discount type is 1
            // only when the bill's saved discountType is exactly "percent"; any other value, or no
            // orderDiscountInfo, gives 0.
            calculatorViewModel.setCalculatorType(0)
            calculatorViewModel.setDiscountType(
                if (billViewModel.currentBill().orderDiscountInfo?.discountType == "percent")
                    1 else 0
            )
            calculatorViewModel.setCalculatorKey("default_discount_amount")
            calculatorViewModel.setShowPassword(false)
            // When the calculator's current text is empty, the output is seeded from the last
            // discount the user applied, which onApplyInputText below saves into
            // saveDiscountCalculatorOutputModel. Type 0 seeds the primary output, and any other
            // type seeds the secondary output.
            if (calculatorViewModel.calculatorType() == 0) {
                if (calculatorViewModel.primaryOutput().calculatorValue.value.isEmpty()) {
                    // 当前展示的文字为空，但是有保存的计算结果时，赋值计算机的结果，来展示
                    billViewModel.currentBill().saveDiscountCalculatorOutputModel?.calculatorValue?.value?.run {
                        // 有数据才进行复制
                        if (isNotEmpty()) {
                            // The saved model is checked twice: a null or empty saved
                            // calculatorValue leaves the calculator untouched, and only a
                            // non-empty one is passed on through deepCopyCalculatorOutput.
                            billViewModel.currentBill().saveDiscountCalculatorOutputModel?.deepCopyCalculatorOutput()?.let {
                                calculatorViewModel.setPrimaryOutput(it)
                            }
                        }
                    }
                }
            } else {
                calculatorViewModel.secondaryOutput().showText.value
                if (calculatorViewModel.secondaryOutput().calculatorValue.value.isEmpty()) {
                    // 当前展示的文字为空，但是有保存的计算结果时，赋值计算机的结果，来展示
                    billViewModel.currentBill().saveDiscountCalculatorOutputModel?.calculatorValue?.value?.run {
                        // 有数据才进行复制
                        if (isNotEmpty()) {
                            billViewModel.currentBill().saveDiscountCalculatorOutputModel?.deepCopyCalculatorOutput()?.let {
                                calculatorViewModel.setSecondaryOutput(it)
                            }
                        }
                    }
                }
            }
            // Set only after the calculator outputs are prepared, so the input opens with them
            // already in place.
            billViewModel.setDiscountInputOpen(true)
        },
        {
            billViewModel.setSpecialDiscountOpen(true)
        }
    )

    // 打开密码折扣库
    if (billViewModel.isPasswordDiscountOpen()) {
        // Composed only while the view model reports it open, so its internal state is dropped
        // when the flag turns off.
        PasswordDiscountDialog(mActivity)
    }

    // 特殊折扣界面取消
    if (specialDiscountViewModel.showCancelDialog().value) {
        // The comparison with true treats a null dish list like an empty one, so the cancel dialog
        // appears only when at least one dish is selected, even though showCancelDialog is set.
        if (specialDiscountViewModel.selectedDishList()?.isNotEmpty() == true) {
            SpecialDiscountCancelDialog()
        }
    }

    // 电子支付选卡 ghl
    if (billViewModel.showTerminalPicker().value) {
        // The pay amount is captured when the picker is composed. A selection made after
        // currentPayAmount has changed is ignored, and the picker stays open. For example, if the
        // picker opened at 50.00 and the amount became 30.00 before the tap, the callback returns
        // without effect.
        val payAmount = billViewModel.currentPayAmount()
        TerminalPickerDialog(
            stringResource(id = R.string.rennofen_choose_terminal),
            billViewModel.payDeviceList(),
            billViewModel.terminalPickerSubtitle(),
            billViewModel.terminalPickerMessage(),
            {
                // Closing passes the captured amount, not the current one, so the view model can
                // tell which picker session was dismissed.
                billViewModel.closeTerminalPicker(payAmount)
            },
            { item, needPrintBill, needPrintProductLabel ->
                if (payAmount != billViewModel.currentPayAmount()) {
                    return@TerminalPickerDialog
                }
                // 关闭选择支付机器
                billViewModel.showTerminalPicker().value = false
                // In shift mode the chosen device and print options are stored first, because the
                // cancel-payment dialog below reads them back through shiftDeviceId and related
                // getters when it starts the terminal payment later.
                if (billViewModel.isShiftTerminal().value == true) {
                    // 换设备
                    billViewModel.isShiftTerminal().value = false
                    billViewModel.setShiftDeviceId(item.device_id)
                    billViewModel.setShiftNeedPrintBill(needPrintBill)
                    billViewModel.setShiftNeedPrintProductLabel(needPrintProductLabel)
                    // orFalse turns a missing is_need_cancel into false, so a device without the
                    // field goes to the cancel-payment confirmation instead of
                    // cancelAndShiftTerminal.
                    if (item.is_need_cancel.orFalse()) {
                        // 需要取消之前的订单
                        billViewModel.cancelAndShiftTerminal(
                            item.device_id,
                            needPrintBill,
                            needPrintProductLabel,
                            true,
                            payAmount,
                        )
                    } else {
                        billViewModel.showCancelPaymentDialog().value = true
                    }
                } else {
                    // The normal path with no shift: payment starts right away on the selected
                    // device, with the amount captured when the picker was shown.
                    billViewModel.startTerminalPay(item.device_id, needPrintBill, needPrintProductLabel, currentTerminalID = payAmount)
                }
            }
        )
    }

    // 取消支付确认
    if (billViewModel.showCancelPaymentDialog().value) {
        // Every callback hides this dialog first. onDismiss then starts terminal payment with the
        // stored shift choices, onCancel reopens the terminal picker so another device can be
        // chosen, and onConfirm only closes.
        ActionDialog(
            showDialog = billViewModel.showCancelPaymentDialog().value,
            titleText = stringResource(id = R.string.cancel_payment_before_tips),
            bodyText = stringResource(id = R.string.have_cancelled_payment),
            rightBottomBtnName = stringResource(id = R.string.cancel_shift),
            onDismiss = {
                billViewModel.showCancelPaymentDialog().value = false
                billViewModel.startTerminalPay(
                    billViewModel.shiftDeviceId(),
                    billViewModel.shiftNeedPrintBill(),
                    billViewModel.shiftNeedPrintProductLabel()
                )
            },
            onCancel = {
                billViewModel.showCancelPaymentDialog().value = false
                billViewModel.showTerminalPicker().value = true
            },
            onConfirm = {
                billViewModel.showCancelPaymentDialog().value = false
            }
        )
    }

    // ghl 切换设备
    if (billViewModel.isShiftingTerminal().value) {
        // The boolean passed here is false; how TerminalLoadingView uses it is decided inside that
        // view.
        TerminalLoadingView(stringResource(id = R.string.shifting_terminal), false)
    }

    // isNotBlank means an empty or whitespace-only message hides the indicator, so clearing the
    // string is how the view model dismisses it; the pay loading message below works the same way.
    if (billViewModel.ecrLoadingMessage().value.isNotBlank()) {
        LoadingIndicator2(
            billViewModel.ecrLoadingMessage().value,
        )
    }

    if (billViewModel.payLoadingMessage().value.isNotBlank()) {
        LoadingIndicator2(
            billViewModel.payLoadingMessage().value,
        )
    }

    // GHL 支付过程中的 loading
    if (billViewModel.showPayingDialog().value) {
        // Cancelling is offered only when more than one payment device is configured. The cancel
        // button also needs the selected payment to be cancellable while pending, and a null or
        // non-PaymentSelectModel selection gives false.
        PayingDialog(
            canCancel = billViewModel.payDeviceList().size > 1,
            onCancel = {
                billViewModel.requestCancelPaying(true)
            },
            hasCancelBtn = (billViewModel.selectedPayment().value as PaymentSelectModel?)?.isCancellableWhilePending()
                .orFalse(),
            onCheckStatus = {
                billViewModel.checkPayStatus()
            },
        )
    }

    // Pax ECRPayError
    if (billViewModel.ecrErrorMessage().value.isNotBlank()) {
        // Obtained only inside this branch, so the pay record view model is fetched only while an
        // ECR error is showing; its current records go to terminateEcrPay.
        val payRecordViewModel = viewModel<PayRecordViewModel>()
        val activity = LocalContext.current as Activity
        EcrTerminalMessageDialog(
            billViewModel.ecrErrorMessage().value,
            billViewModel.ecrErrorCancellable().value,
            {
                // 点击 terminate 清除智能终端支付的消息
                billViewModel.terminateEcrPay(
                    activity,
                    payRecordViewModel.payRecords(),
                    isNotCheckoutAgainPay = true
                )
                // Clearing the message after terminateEcrPay returns makes the next recomposition
                // drop the dialog, because the branch above checks isNotBlank.
                billViewModel.ecrErrorMessage().value = ""
            },
            {
                // 直接清空错误信息就可以消除这个弹窗
                billViewModel.ecrErrorMessage().value = ""
            }
        )
    }

    if (billViewModel.showTerminalMessage().value) {
        // A second use of PayingDialog with neither cancel option, driven by its own flag, so it
        // can show while showPayingDialog is false.
        PayingDialog(canCancel = false, hasCancelBtn = false)
    }

    // Bill 界面 ecr connect 错误
    if (billViewModel.ecrPayError().value != null) {
        // The state is read into a local value because a property getter cannot be smart-cast; the
        // inner null check lets the fields below be read without !!.
        val errorDialog = billViewModel.ecrPayError().value
        if (errorDialog != null) {
            // onExit is chosen in order: an explicit onExit from the error model; otherwise a
            // refresh of the bill on viewModelScope when either onNo or onYes is missing;
            // otherwise null. For example, an error with onYes set but onNo null still gets an
            // exit action that refreshes.
            EcrPayErrorDialog(
                title = errorDialog.title,
                message = errorDialog.message,
                cancelButtonText = errorDialog.cancelButtonText,
                confirmButtonText = errorDialog.confirmButtonText,
                onExit = if (errorDialog.onExit != null) {
                    // Used as supplied, so the error model decides what exiting does.
                    errorDialog.onExit
                } else if (errorDialog.onNo == null || errorDialog.onYes == null) {
                    {
                        // Runs on viewModelScope so the refresh continues even if this overlay
                        // leaves composition first.
                        billViewModel.viewModelScope.launch { RefreshBillPrimary(billViewModel) }
                    }
                } else null,
                onNo = errorDialog.onNo,
                onYes = errorDialog.onYes,
                onCancel = {
                    mCoroutineScope.launch { RefreshBillSecondary(billViewModel) }
                }
            )
        }
    }

    // 补录小票
    val paxPayRecordDataDialog = billViewModel.suspectedPayRecord().value as PaymentSuccessDialogTipsModel?
    if (paxPayRecordDataDialog != null) {
        // The matched record is captured in paxPayRecordDataDialog, so confirming passes the same
        // model that was shown even if suspectedPayRecord changes before the tap; rejecting passes
        // nothing.
        SuspectedRecordDialog(
            title = stringResource(id = R.string.ecr_suspected_record_matched),
            body = stringResource(id = R.string.cds_paid_amount),
            payRecordTips = paxPayRecordDataDialog,
            rightBottomBtnName = stringResource(id = R.string.ecr_correct),
            dismissActionText = stringResource(id = R.string.ecr_incorrect),
            onDismiss = {
                billViewModel.rejectSuspectedRecord()
            },
            onCancel = {
                billViewModel.confirmSuspectedRecord(paxPayRecordDataDialog)
            }
        )
    }

    // 支付失败，需要重新支付
    if (billViewModel.showPaymentFailedTips().value) {
        // Both buttons hide the tips flag first. Retry then calls closePaymentFailedTips(true),
        // and confirm posts PostCheckoutSuccessFromPaymentFailedTips on the composition scope, which is cancelled
        // if this overlay leaves composition first.
        PaymentTipsDialog(
            onRetry = {
                billViewModel.showPaymentFailedTips().value = false
                billViewModel.closePaymentFailedTips(true)
            },
            onConfirm = {
                billViewModel.showPaymentFailedTips().value = false
                mCoroutineScope.launch {
                    // Launched on mCoroutineScope, so it is cancelled if this composable leaves
                    // composition before it finishes.
                    PostCheckoutSuccessFromPaymentFailedTips()
                }
            },
        )
    }

    // ecr 网络故障
    if (billViewModel.showEcrNetworkFailure().value) {
        // Retry hides the dialog and starts an ECR result sync with the store id and a syncing
        // message. The message uses ResourceHelper because stringResource is composable-only and
        // cannot be called inside this click callback.
        PaymentTipsDialog(
            text1 = stringResource(id = R.string.ecr_network_failure_tips_1),
            text2 = stringResource(id = R.string.ecr_network_failure_tips_2),
            onRetry = {
                billViewModel.showEcrNetworkFailure().value = false
                billViewModel.syncEcrPayResult(
                    nowTime = TimeUtils.getNowMills(),
                    storeID = billViewModel.storeId(),
                    failedMessage = ResourceHelper.getString(R.string.ecr_syncing_server),
                    onBtnClick = {
                        billViewModel.retryEcrSync()
                    }
                )
            },
            onConfirm = {
                billViewModel.showEcrNetworkFailure().value = false
                mCoroutineScope.launch {
                    // The ECR network failure dialog's confirm path posts the success event; the three other
                    // tips dialogs each post their own event.
                    PostCheckoutSuccessFromEcrNetworkFailureTips()
                }
            },
        )
    }

    // 非 ECR 的订单支付成功以后，展示的 Tips
    if (billViewModel.showNonEcrPaidTips().value) {
        // Same pattern as the payment-failed tips: hide the flag, then either
        // closeNonEcrPaidTips(true) on retry or post the success event on confirm.
        PaymentTipsDialog(
            onRetry = {
                billViewModel.showNonEcrPaidTips().value = false
                billViewModel.closeNonEcrPaidTips(true)
            },
            onConfirm = {
                billViewModel.showNonEcrPaidTips().value = false
                mCoroutineScope.launch {
                    // Launched on the composition scope, so it is cancelled if this composable
                    // leaves composition before it finishes.
                    PostCheckoutSuccessFromNonEcrPaidTips()
                }
            },
        )
    }

    // ECR tips
    if (billViewModel.showEcrPaidTips().value) {
        // Same pattern for ECR paid tips: retry calls closeEcrPaidTips(true), and confirm posts
        // the success event.
        PaymentTipsDialog(
            onRetry = {
                billViewModel.showEcrPaidTips().value = false
                billViewModel.closeEcrPaidTips(true)
            },
            onConfirm = {
                billViewModel.showEcrPaidTips().value = false
                mCoroutineScope.launch {
                    // Like the other confirm paths, this event is launched on the composition
                    // scope.
                    PostCheckoutSuccessFromEcrPaidTips()
                }
            },
        )
    }

    // ECR 验证中
    if (billViewModel.isEcrVerifying().value) {
        // Shown purely by the verifying flag; this code has no dismiss callback for it.
        LoadingIndicator2(stringResource(id = R.string.ecr_verifying))
    }

    // Inside this branch the visible argument is always true, because it repeats the branch
    // condition.
    if (billViewModel.isQuickPayPreparing().value) {
        QuickPayPreparingDialog(
            visible = billViewModel.isQuickPayPreparing().value,
        )
    }

    // Only LoadState.Loading shows the indicator; every other load state shows nothing here.
    if (billViewModel.loadState().value == LoadState.Loading) {
        LoadingIndicator2(
            stringResource(id = R.string.common_loading)
        )
    }

    // 预授权的反馈信息
    val preAuthResult = billViewModel.preAuthResult().value
    // The result is read into a local before the dialog is built, so the callbacks below can still
    // use it after the state is set back to null.
    if (preAuthResult != null) {
        // colorTagRedAndGreen receives the result's isSuccess value, so the same dialog renders
        // both outcomes.
        PreAuthResultDialog(
            title = preAuthResult.title,
            body = preAuthResult.content,
            colorTagRedAndGreen = preAuthResult.isSuccess,
            onCancel = {
                billViewModel.preAuthResult().value = null
                // 回调结果后再进行另一个回调
                preAuthResult.onConfirmButtonClick?.invoke()
            },
            onDismiss = {
                billViewModel.preAuthResult().value = null
            },
        )
    }

    // 点击数字键盘完结折扣
    if (billViewModel.showDiscountInput().value) {
        // The discount entry box. When the permission check passes, it applies the calculator's
        // current output and saves a copy as saveDiscountCalculatorOutputModel, which the discount
        // option callback above uses to refill an empty calculator the next time the keyboard
        // opens.
        InputBoxView(
            cdsEditBoxBackEntity = billViewModel.cdsEditBoxItems(),
            infoContent = {
                val permissionDiscountDetail = if (calculatorViewModel.calculatorType() == 0) {
                    ""
                } else {
                    " / " + calculatorViewModel.secondaryOutput().showText.value
                }
                InfoPanel {
                    Text(
                        text = permissionDiscountDetail,
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    )
                }
            },
            onInputText = {
                billViewModel.updateCdsInput(it)
            },
            onApplyInputText = {
                billViewModel.checkPermission(arrayOf("discount")) {
                    // If the calculator has no current output, nothing runs: the input stays open
                    // and no discount is applied.
                    val value = calculatorViewModel.currentOutput()
                    if (value != null) {
                        billViewModel.showDiscountInput().value = false
                        billViewModel.setDiscountChanged(true)
                        // A null currentKey is passed as an empty string, so applyDiscount always
                        // receives a non-null key.
                        calculatorViewModel.applyDiscount(
                            billViewModel,
                            calculatorViewModel.currentKey() ?: "",
                            value
                        )
                        // Stored after applyDiscount, so the saved model holds the value that was
                        // just applied.
                        billViewModel.currentBill().saveDiscountCalculatorOutputModel =
                            value.deepCopyCalculatorOutput()
                    }
                }
            },
            onCancelDismiss = {
                billViewModel.cancelCdsInput()
            },
            onClosed = {
                billViewModel.closeCdsInput()
                billViewModel.showDiscountInput().value = false
            }
        )
    }

    // 特殊折扣
    if (billViewModel.showSpecialDiscountInput().value) {
        // The special discount entry box; its info panel shows how many dishes are selected, and a
        // null list counts as 0.
        InputBoxView(
            cdsEditBoxBackEntity = billViewModel.cdsEditBoxItems(),
            infoContent = {
                InfoPanel {
                    Text(
                        text = (specialDiscountViewModel.selectedDishList()?.size ?: 0).toString(),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    )
                }
            },
            onInputText = {
                billViewModel.updateCdsInput(it)
            },
            onApplyInputText = {
                billViewModel.checkPermission(arrayOf("special_discount")) {
                    // After the "special_discount" permission passes, the order is: hide the
                    // input, mark the discount changed, open the special discount view model, load
                    // the bill's dish list into it, then have the bill re-apply or drop discounts.
                    billViewModel.showSpecialDiscountInput().value = false
                    billViewModel.setDiscountChanged(true)
                    // 打开特殊折扣
                    specialDiscountViewModel.open()
                    // 放进去选好的数据
                    specialDiscountViewModel.setDishList(
                        billViewModel.currentBill().dishList,
                        true
                    )

                    // 重新施加折扣，或者取消折扣
                    billViewModel.applyDiscounts()
                }
            },
            onCancelDismiss = {
                billViewModel.cancelCdsInput()
            },
            onClosed = {
                billViewModel.closeCdsInput()
                billViewModel.showSpecialDiscountInput().value = false
            }
        )
    }

    // 免除收费
    if (billViewModel.showExemptFeeInput().value) {
        // The remembered list and the LaunchedEffect belong to this branch, so they are discarded
        // when the flag turns off. Reopening starts again with an empty list and runs the
        // initialisation again.
        val finalPaymentList = remember {
            mutableStateOf<List<FinalPaymentModel>>(emptyList())
        }

        // 在这里初始化免除收费的信息
        LaunchedEffect(Unit) {
            // 拷贝收费信息
            val billOrderModel = billViewModel.currentBill()
            // A null selected index falls back to 0, and getOrNull returns null for an index
            // outside paymentList, in which case nothing is copied and the fee list stays empty.
            val currentPayIndex = billViewModel.selectedPaymentIndex().value as Int? ?: 0
            val currentPayModel =
                billViewModel.paymentList().getOrNull(currentPayIndex)
            if (billOrderModel != null && currentPayModel != null) {
                // Changes are made on the copy returned by deepCopyBillOrder, not directly on
                // billOrderModel.
                val billOrderCopy = billOrderModel.deepCopyBillOrder()
                // 先清空免除收费的列表，再放入临时列表，和 bill 界面保持一致
                billOrderCopy.billExemptFeeList.clear()
                billOrderCopy.billExemptFeeList.addAll(billOrderModel.tempBillExemptFeeList)
                // refresh = false stores the copy without asking the view model to refresh the
                // bill.
                billViewModel.updateBillOrder(billOrderCopy, refresh = false)
                billViewModel.setExemptFeePayment(currentPayModel, billOrderCopy)
                // A snapshot is stored in the remembered state so the info panel and the fee list
                // dialog recompose with it.
                finalPaymentList.value = billOrderCopy.billExemptFeeList.toList()
            }
        }

        InputBoxView(
            cdsEditBoxBackEntity = billViewModel.cdsEditBoxItems(),
            infoContent = {
                InfoPanel {
                    // One text line per fee, built from FinalPaymentModel.toString(); with an
                    // empty list the panel has no rows.
                    finalPaymentList.value.forEach { fee ->
                        Text(
                            text = fee.toString(),
                            style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        )
                    }
                }
            },
            onInputText = {
                billViewModel.updateCdsInput(it)
            },
            onApplyInputText = {
                billViewModel.checkPermission(arrayOf("exempt_tax")) {
                    // Fees are applied before the input is hidden, and only after the "exempt_tax"
                    // permission check passes.
                    billViewModel.applyExemptFees()
                    billViewModel.showExemptFeeInput().value = false
                }
            },
            onCancelDismiss = {
                billViewModel.cancelCdsInput()
            },
            onClosed = {
                billViewModel.closeCdsInput()
                billViewModel.showExemptFeeInput().value = false
            }
        )

        // Nested inside the exempt-fee branch, so the fee list can only appear while the
        // exempt-fee input is open, and it shows the same snapshot list.
        if (billViewModel.showExemptFeeList().value) {
            ExemptFeeListDialog(
                finalPaymentList.value,
            ) {
                billViewModel.showExemptFeeList().value = false
            }
        }
    }

    // 特殊折扣权限列表
    if (billViewModel.showPermissionDialog().value) {
        // A three-column header of equal width, with one row per permission item key below it;
        // each row renders only the key's string form.
        TablePanelDialog(
            dishListContent = {
                // 头部
                Row(
                    modifier = Modifier
                        .background(
                            AppColors.tableHeaderBackground(), RoundedCornerShape(4.dp)
                        )
                        .height(42.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.permission_items),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    )
                    Text(
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.permission_qty),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    )
                    Text(
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.permission_discount),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    )
                }
                // 列表
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The row count is the number of keys, and each row fetches its key with
                    // elementAt(index), so the order follows the map's own iteration order.
                    items(specialDiscountViewModel.permissionItems().keys.size) { index ->
                        Text(
                            modifier = Modifier.padding(start = 16.dp),
                            text = specialDiscountViewModel.permissionItems().keys.elementAt(index).toString(),
                            style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        )
                    }
                }
            },
            onClosed = {
                billViewModel.showPermissionDialog().value = false
            },
        )
    }

    // 加载中
    if (billViewModel.showLoading().value) {
        // Shown only by its flag; there is no dismiss callback here.
        CheckoutLoadingDialog()
    }

    // 短信收据
    if (billViewModel.showSmsReceiptDialog().value) {
        // Input is limited to 15 characters and kept in smsReceiptRequest as the user types, so
        // after a failed send the reopened dialog shows the same number through defaultInputText.
        PhoneInputDialog(
            defaultInputText = billViewModel.smsReceiptRequest().phone_number.value,
            maxLength = 15,
            onFirstTextChange = { text ->
                billViewModel.smsReceiptRequest().phone_number.value = text
            },
            onNextButtonClick = { text ->
                billViewModel.showSmsReceiptDialog().value = false
                sendSmsReceipt(
                    billViewModel,
                    text,
                    {
                        // ResourceHelper is used because this success callback is not composable,
                        // so stringResource cannot be called here.
                        AppEventHub.showToast(ResourceHelper.getString(R.string.sms_receipt_sent))
                        // When the typed number differs from the customer_phone on the request,
                        // the phone-update flow is shown and the request is kept for it; otherwise
                        // the request is reset and a success message is shown.
                        if (billViewModel.smsReceiptRequest().customer_phone != billViewModel.smsReceiptRequest().phone_number.value) {
                            // 如果保存的手机号码与订单里的不一样，要走更新接口
                            billViewModel.showUpdateCustomerPhone().value = true
                        } else {
                            // 重置输入框手机号码
                            billViewModel.setSmsReceiptRequest(OrderSendSmsReceiptModel())
                            // 显示发送成功
                            AppEventHub.showToast(ResourceHelper.getString(R.string.sms_receipt_sent))
                        }
                    },
                    {
                        // On failure the dialog reopens, and phone_number still holds the typed
                        // number.
                        billViewModel.showSmsReceiptDialog().value = true
                    }
                )
            },
            onDialogClosed = {
                billViewModel.showSmsReceiptDialog().value = false
                billViewModel.setSmsReceiptRequest(OrderSendSmsReceiptModel())
            },
        )
    }

    // invoice dialog
    if (billViewModel.invoiceRequest() != null) {
        // The launcher is registered only while an invoice request exists. A null result or one
        // that is not successful leaves the bill as it is, and a success reloads it.
        val invoiceLauncher = rememberLauncherForActivityResult(InvoiceResultContract()) { result ->
            if (result?.isInvoiceSuccess.orFalse()) {
                billViewModel.reloadBill(true)
            }
        }
        // The three callbacks, in order: launch the invoice activity with the request as it is now
        // (a null request does nothing); issue the invoice later on viewModelScope; or drop the
        // request, which removes this block, and reload the bill.
        InvoiceDialog(
            {
                billViewModel.invoiceRequest()?.let {
                    invoiceLauncher.launch(it)
                }
            },
            {
                billViewModel.viewModelScope.launch { IssueInvoiceLater(billViewModel) }
            },
            {
                billViewModel.setInvoiceRequest(null)
                billViewModel.reloadBill(true)
            }
        )
    }

    // 埋点信息
    if (billViewModel.isTrackingInfoVisible()) {
        // Visible only while isTrackingInfoVisible() returns true; it takes no parameters here.
        TrackingInfoView()
    }

    // 电子收据邮箱确认
    if (billViewModel.showEmailConfirmDialog().value) {
        // The value sent is the trimmed receiptEmail. The success text is resolved during
        // composition because the callbacks below cannot call stringResource.
        val phoneNumber = billViewModel.receiptEmail().value.trim()
        val smsReceiptSentMessage = stringResource(id = R.string.sms_receipt_sent)
        EmailConfirmDialog(
            phoneNumber,
            {
                billViewModel.showEmailConfirmDialog().value = false
                sendEmailReceipt(
                    billViewModel,
                    phoneNumber,
                    {
                        // On success the request and typed address are reset before the toast, so
                        // the next receipt starts from an empty address.
                        billViewModel.setEmailReceiptRequest(EmailReceiptRequest())
                        billViewModel.receiptEmail().value = ""
                        AppEventHub.showToast(smsReceiptSentMessage)
                    },
                    {
                        // On failure the confirm dialog reopens, and receiptEmail still holds the
                        // address.
                        billViewModel.showEmailConfirmDialog().value = true
                    }
                )
            },
            {
                // 切换到邮箱输入界面
                billViewModel.showEmailConfirmDialog().value = false
                // The address is cleared before the input dialog opens, so the input dialog starts
                // from empty text instead of the confirmed address.
                billViewModel.receiptEmail().value = ""
                billViewModel.showEmailInputDialog().value = true
            },
            {
                billViewModel.showEmailConfirmDialog().value = false
            }
        )
    }

    // e账单对话框
    if (billViewModel.showEmailInputDialog().value) {
        // receiptEmail is both the starting text and the live value written on each change, so
        // after a failed send the reopened dialog shows what was typed. ShopUtil supplies the
        // suffix list offered to the user.
        val sentMessage = stringResource(id = R.string.sms_receipt_sent)
        val emailSuffix = billViewModel.receiptEmail().value
        val emailList = ShopUtil.getEmailSuffixes()
        EmailInputDialog(
            defaultText = emailSuffix,
            emailSuffix = emailList,
            onFirstTextChange = {
                // 当前在输入的邮箱
                billViewModel.receiptEmail().value = it
            },
            onNextButtonClick = { emailDefaultSuffix ->
                billViewModel.showEmailInputDialog().value = false
                sendEmailReceipt(
                    billViewModel,
                    emailDefaultSuffix,
                    {
                        // Success resets the request and the typed address, then shows the toast
                        // with the string resolved during composition.
                        billViewModel.setEmailReceiptRequest(EmailReceiptRequest())
                        billViewModel.receiptEmail().value = ""
                        AppEventHub.showToast(sentMessage)
                    },
                    {
                        // On failure the input dialog reopens, and receiptEmail still holds the
                        // typed address.
                        billViewModel.showEmailInputDialog().value = true
                    }
                )
            },
            onDialogClosed = {
                billViewModel.showEmailInputDialog().value = false
                billViewModel.setEmailReceiptRequest(EmailReceiptRequest())
                billViewModel.receiptEmail().value = ""
            }
        )
    }

    // 全局提示 loading
    if (AppEventHub.loadingText.value.isNotBlank()) {
        // Reads the shared AppEventHub rather than BillViewModel; any blank message hides the
        // indicator.
        LoadingIndicator2(
            AppEventHub.loadingText.value,
        )
    }

    // 全局 toast
    if (AppEventHub.toastText.value.isNotBlank()) {
        // The toast's finish callback clears the shared message, which removes the toast on the
        // next recomposition; a new non-blank message shows it again.
        CommonToast(
            message = AppEventHub.toastText.value,
            duration = AppEventHub.toastDuration,
            globalToastSize = AppEventHub.toastSize,
        ) {
            // 清除全局消息
            AppEventHub.toastText.value = ""
        }
    }

    // Called unconditionally as the final overlay; any visibility decision happens inside it.
    CommonTipsDialog()
}
