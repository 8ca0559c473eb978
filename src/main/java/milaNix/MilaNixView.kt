/*
 * Draws the bar-tab and pre-authorization dialogs for an order screen, each one driven by a state
 * flag or nullable model held on the shared OrderBaseViewModel. Each dialog shows while its flag
 * is true or its model is non-null, and its buttons clear that flag, often setting another so the
 * dialogs chain. For example, the additional pre-auth notice leads either to the payment-method
 * setup tips or to the amount input. Cancelling a tab calls BillViewModel.cancelBarTab, whose
 * success result dialog may in turn open the empty-order cancel dialog through seatEnabled. Every
 * button handler has to clear its own flag, or the dialog is drawn again on the next
 * recomposition.
 */
package milaNix

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.calculatorNumberViewWithAmount
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import config.RemoteConfig
import link.LinkHandler
import com.blankj.utilcode.util.Utils
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlinx.coroutines.launch
import ui.bar_tab.dialog.BarTabExcessPreAuthAmountDialog
import ui.bar_tab.dialog.BarTabExcessWarningAmountDialog
import ui.bar_tab.dialog.BarTabPreAuthNotEnoughTipsDialog
import ui.bar_tab.dialog.InputPreAuthAmountDialog
import ui.bar_tab.dialog.PreAuthWaitingSwipeCardDialog
import ui.bar_tab.dialog.RenameBarTabInputNameDialog
import ui.bar_tab.dialog.TipsDialogs
import ui.common.commonDialog
import ui.common.NewCommonDialog

/**
 * Each block below is checked on its own rather than in an else-if chain, so several dialogs can
 * be on screen together when several flags are set.
 */
@Composable
fun MilaNixView(viewModel: OrderBaseViewModel, activity: Activity?) {
    val billViewModel = viewModel<BillViewModel>()
    val context = LocalContext.current
    // This scope is used only by the setup tips dialog, so its confirm work is tied to this
    // composition.
    val scope = rememberCoroutineScope()

    // The percent falls back to 0 when no bar-tab setting is loaded; a warning_amount_percent of
    // 80 renders as "80%".
    if (viewModel.isRefreshing.value) {
        BarTabExcessWarningAmountDialog(
            stringResource(R.string.bar_tab_notice),
            stringResource(
                R.string.bar_tab_order_has_exceeded,
                "${viewModel.barTabSetting.value?.warning_amount_percent ?: 0}%"
            ), stringResource(R.string.got_it),
            { viewModel.isRefreshing.value = false }
        )
    }

    if (viewModel.showIncreasePreAuthDialog.value) {
        BarTabExcessPreAuthAmountDialog(
            stringResource(R.string.bar_tab_notice),
            stringResource(R.string.bar_tab_order_has_exceeded_pre_auth),
            {
                // The flag is cleared before the stored callback runs, so a callback that reopens
                // this dialog still works.
                viewModel.showIncreasePreAuthDialog.value = false
                val callback = viewModel.checkoutCallback
                callback?.invoke()
            },
            {
                viewModel.showIncreasePreAuthDialog.value = false
                // The declined path drops the pending checkout callback, so a later confirm cannot
                // run a stale one.
                viewModel.checkoutCallback = null
            },
            {})
    }

    if (viewModel.tableOrder.value) {
        BarTabExcessPreAuthAmountDialog(
            stringResource(R.string.bar_tab_notice),
            stringResource(R.string.bar_tab_additional_pre_auth),
            {
                viewModel.tableOrder.value = false
                // With no pre-auth payment method configured, the flow goes to the setup tips
                // dialog instead of the amount input.
                if (viewModel.barTabSetting.value?.pre_auth_payment_method.isNullOrBlank()) {
                    viewModel.preAuthDialogDismissed.value = true
                } else {
                    viewModel.showPreAuthInputDialog.value = true
                }
            },
            {
                viewModel.tableOrder.value = false
                // Declining passes null to the pending operation's cancelOperation; nothing runs
                // when no operation is set.
                viewModel.barTabPreAuthOperation?.cancelOperation?.invoke(null)
            },
            {})
    }

    if (viewModel.preAuthDialogDismissed.value) {
        TipsDialogs.show(
            title = stringResource(id = R.string.bar_tab_pre_auth_fail),
            message = stringResource(id = R.string.bar_tab_go_to_set_pre_auth_pay_method),
            isSuccess = false,
            confirmText = stringResource(id = R.string.bar_tab_go_to_setting),
            onConfirm = {
                scope.launch {
                    // The flag is reset inside the launched block, then the back-office URL opens
                    // with the application context.
                    viewModel.preAuthDialogDismissed.value = false
                    LinkHandler.open(Utils.getApp(), RemoteConfig.getBackOfficeUrl())
                    // With a null activity the screen stays open after the link is opened.
                    activity?.finish()
                }
            },
            onClose = {
                viewModel.preAuthDialogDismissed.value = false
            }
        )
    }

    if ( viewModel.preAuthDialogVisible.value) {
        BarTabPreAuthNotEnoughTipsDialog.NotEnoughTipsDialog(
            onEnterSecondPre = {
                viewModel.preAuthDialogVisible.value = false
                if (viewModel is OrderDetailViewModel) {
                    // Only an OrderDetailViewModel retries checkout, with false; any other view
                    // model just closes the dialog.
                    viewModel.checkoutOrder(false)
                }
            },
            onAddTipAtNext = {
                viewModel.preAuthDialogVisible.value = false
            },
            onDismiss = {
                viewModel.preAuthDialogVisible.value = false
            })
    }

    if (viewModel.showPreAuthInputDialog.value) {
        // The calculator view model is requested only while the input dialog is shown.
        val calculatorViewModel: CalculatorViewModel = viewModel()
        // The default amount is computed once and kept while this block stays composed, so a later
        // change to default_auth_amount shows only after the dialog closes and reopens.
        val default = remember {
            mutableStateOf(
                PriceFormatter.formatAmount(
                    viewModel.barTabSetting.value?.default_auth_amount?.toLong() ?: 0L
                )
            )
        }
        // Keyed on the flag, this resets the calculator to a blank first-tab input each time the
        // dialog opens, so an earlier entry does not leak into a new pre-auth.
        LaunchedEffect(viewModel.showPreAuthInputDialog.value) {
            if (viewModel.showPreAuthInputDialog.value) {
                calculatorViewModel.addNumberRow()
                calculatorViewModel.selectedTab = 0
                calculatorViewModel.inputMode = 0
                calculatorViewModel.isSelectingPayment = false
                calculatorViewModel.isInputEnabled = false
                calculatorViewModel.defaultOutput.showText.value = ""
                calculatorViewModel.defaultOutput.calculatorValue.value = ""
                calculatorViewModel.defaultOutput.decimalPosition.value = -1
                calculatorViewModel.defaultOutput.decimalInputIndex = 0
                calculatorViewModel.defaultOutput.diffMoney = 0
            }
        }
        // While the calculator text is empty, the dialog displays the formatted default amount
        // instead.
        val inputText = calculatorViewModel.defaultOutput.showText.value
        InputPreAuthAmountDialog(
            calculatorView = {
                calculatorNumberViewWithAmount(
                    billViewModel,
                    calculatorViewModel,
                    useTextButton = true,
                    callback = { text ->
                        // An empty or zero entry falls back to the configured default amount
                        val preAuthAmount = if (text.isBlank() || text == "0") {
                            // A blank or "0" entry uses the configured default; with
                            // default_auth_amount 5000 and input "0", 5000 is authorized.
                            viewModel.barTabSetting.value?.default_auth_amount?.toLong() ?: 0L
                        } else {
                            text.toLong()
                        }
                        if (preAuthAmount > 0) {
                            // A zero amount, from no default and no entry, starts no pre-auth at
                            // all.
                            val srcEvent =
                                viewModel.barTabPreAuthOperation?.srcEvent ?: ""
                            // On success, the same amount is passed to the pending operation's
                            // successOperation, if one is set.
                            viewModel.startPreAuth(context, preAuthAmount, srcEvent) {
                                viewModel.barTabPreAuthOperation?.successOperation?.invoke(
                                    preAuthAmount
                                )
                            }
                        }
                    })
            },
            inputAmountText = inputText.ifEmpty { default.value }.toString(),
            onDismissRequest = { viewModel.showPreAuthInputDialog.value = false },
        )
    }

    if (viewModel.showWaitingSwipeCardDialog.value) {
        PreAuthWaitingSwipeCardDialog {
            // Closing goes through the view model method rather than clearing the flag here.
            viewModel.hidePreAuthWaitingSwipeCardDialog()
        }
    }

    // A non-null result model shows the dialog; only closing sets it back to null.
    val preAuthDialog = viewModel.preAuthResultDialog.value
    preAuthDialog?.run {
        TipsDialogs.show(
            title = title,
            message = content,
            isSuccess = isSuccess,
            onConfirm = {
                onConfirmButtonClick?.invoke()
            },
            onContinue = onContinueButtonClick,
            onClose = { viewModel.preAuthResultDialog.value = null }
        )
    }

    // This flag opens the confirm dialog for cancelling the tab's authorization.
    if (viewModel.seatPickerVisible.value) {
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.cancel_order),
            message = stringResource(R.string.bar_tab_cancel_auth_tips),
            confirmText = stringResource(R.string.bar_tab_yes),
            cancelText = stringResource(R.string.bar_tab_no),
            onConfirm = {
                viewModel.seatPickerVisible.value = false
                billViewModel.cancelBarTab(callback = { viewModel.loadingText.value = it },
                    context,
                    if (viewModel.orderDetail.value != null) viewModel.orderDetail.value?.bar_tab_id
                        ?: "" else viewModel.barTabId ?: "",
                    viewModel.preAuthList,
                    cancelBarTabStart = {
                        viewModel.isWaitingForSwipe.value = true
                    },
                    reportError = { err ->
                        ToastUtil.showTextToast(err)
                    }, cancelBarTabSuccess = {
                        viewModel.increasePreAuthResultDialog.value = PreAuthResultDialogDataModel(
                            isSuccess = true,
                            title = StringResourceUtils.getString(R.string.bar_tab_authorization_successful_cancel),
                            content = StringResourceUtils.getString(R.string.bar_tab_cancel_order_tips),
                            onConfirmButtonClick = {
                                if (viewModel.barTabActionCallback != null) {
                                    // A registered bar-tab action callback takes priority;
                                    // otherwise the order id decides which follow-up flag is set.
                                    viewModel.barTabActionCallback?.invoke()
                                } else {
                                    val orderId = viewModel.orderDetail.value?.orderId
                                    val flag =
                                        !orderId.isNullOrEmpty()
                                    // A non-empty order id sets creditEnabled; an empty one sets
                                    // seatEnabled, which opens the empty-order cancel dialog
                                    // further down.
                                    if (flag) {
                                        viewModel.creditEnabled.value = true
                                    } else {
                                        viewModel.seatEnabled.value = true
                                    }
                                }
                            })
                    })
            },
            onCancel = { viewModel.seatPickerVisible.value = false },
            onDismissRequest = {
                viewModel.seatPickerVisible.value = false
            },
        )
    }

    // Confirm clears the model before running its callback, so the callback can set a new result
    // dialog without it being wiped.
    viewModel.increasePreAuthResultDialog.value?.run {
        TipsDialogs.show(
            title = this.title,
            message = this.content,
            isSuccess = this.isSuccess,
            onConfirm = {
                viewModel.increasePreAuthResultDialog.value = null
                this.onConfirmButtonClick?.invoke()
            },
            onClose = {
                viewModel.increasePreAuthResultDialog.value = null
            }
        )
    }

    // cancelBarTabStart sets this flag, which shows the failed-to-connect notice; each button only
    // clears it.
    if (viewModel.isWaitingForSwipe.value) {
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_cancel_order_failed),
            message = stringResource(R.string.bar_tab_failed_to_connect),
            confirmText = stringResource(R.string.got_it),
            buttonArrangement = NewButtonArrangement.Single,
            onConfirm = {
                viewModel.isWaitingForSwipe.value = false
            },
            onCancel = {
                viewModel.isWaitingForSwipe.value = false
            },
            onDismissRequest = {
                viewModel.isWaitingForSwipe.value = false
            })
    }

    // The rename dialog is seeded with the current tab name; its cancel action only closes it.
    if (viewModel.preAuthSwipeShown.value) {
        RenameBarTabInputNameDialog(
            viewModel.barTabName().value,
            {
                viewModel.preAuthSwipeShown.value = false
            },
            { tabName ->
                viewModel.preAuthSwipeShown.value = false
                // The new name is kept in the search text, so the same-name notice below can quote
                // it.
                viewModel.barTabSearchText.value = tabName
                // The rename is sent only when the name changed and a bar tab id exists; the
                // displayed name updates only in the success callback.
                if (viewModel.barTabSearchText.value != viewModel.barTabName().value) {
                    viewModel.barTabId?.let { barTabId ->
                        viewModel.renameBarTab(barTabId, tabName) {
                            viewModel.barTabName().value = viewModel.barTabSearchText.value
                        }
                    }
                }
            })
    }

    // Confirming this notice reopens the rename dialog so another name can be entered.
    if (viewModel.barTabExists.value) {
        commonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_notice),
            message = "\"${viewModel.barTabSearchText.value}\" ${stringResource(R.string.bar_tab_exist_same_bar_tab)}",
            confirmText = stringResource(R.string.bar_tab_rename),
            arrangement = ButtonArrangement.Single,
            onConfirm = {
                viewModel.barTabExists.value = false
                viewModel.preAuthSwipeShown.value = true
            },
            onDismissRequest = {
                viewModel.barTabExists.value = false
            })
    }

    // Every button clears both seatEnabled and creditEnabled, but only confirm cancels the empty
    // order, passing the possibly null activity.
    if (viewModel.seatEnabled.value) {
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.cancel_order),
            message = stringResource(R.string.bar_tab_cancel_order_tips),
            confirmText = stringResource(R.string.bar_tab_yes),
            cancelText = stringResource(R.string.bar_tab_no),
            onConfirm = {
                viewModel.seatEnabled.value = false
                viewModel.creditEnabled.value = false
                viewModel.cancelBarTabEmptyOrder(activity)
            },
            onCancel = {
                viewModel.seatEnabled.value = false
                viewModel.creditEnabled.value = false
            },
            onDismissRequest = {
                viewModel.seatEnabled.value = false
                viewModel.creditEnabled.value = false
            },
        )
    }
}
