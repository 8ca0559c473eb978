/*
 * Renders the checkout display as a composable lambda. When the model's displayInfo flag is set,
 * it picks one checkout screen from the bill view model's screen state; otherwise it shows an
 * image carousel. Three overlays are drawn above either one. The companion's handlers are bound to
 * the pay-fail screen's buttons: they report the click with bill and amount details, then either
 * retry the payment or send the flow back to price confirmation.
 */
package com.fensaren.module_checkout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.data.cds.model.CDSModel
import app.checkout.ui3.Screen2BillSuccess
import com.fensaren.module_checkout.ui.view.screen2.Screen2BillSuccessAction
import com.fensaren.module_checkout.ui.view.screen2.Screen2ConfirmCheckout
import com.fensaren.module_checkout.ui.view.screen2.Screen2ContinuePay
import com.fensaren.module_checkout.ui.view.screen2.Screen2Events
import com.fensaren.module_checkout.ui.view.screen2.Screen2PayFail
import com.fensaren.module_checkout.ui.view.screen2.Screen2SelectTip
import com.fensaren.module_checkout.ui.view.screen2.Screen2WaitPay
import com.fensaren.module_checkout.view_model.isGiftCardPaying
import com.fensaren.module_crm.gift_card.view.GiftCardPaying
import reporting.ErrorReporter
import com.fensaren.module_common.ui.screen2.Screen2Pager
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent

class PresentationContent(
    private val model: CDSModel,
    private val activity: BillActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PresentationView()
    }

    @Composable
    fun PresentationView() {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            if (model.displayInfo) {
                // A retryable view model overrides the stored screen state, so the pay-fail screen
                // is shown even when the holder says, for example, waitPay.
                val state = if (activity.billViewModel.isRetryable()) {
                    Screen2Events.payFail
                } else {
                    activity.billViewModel.screenStateHolder.getPaymentMethodState().value
                }
                if (state == Screen2Events.confirmPrice) {
                    // Gift-card payments skip the normal confirmation screen and show a paying
                    // notice instead; the amount falls back to 0 when the payment, its calculator
                    // output or its amount is missing.
                    if (isGiftCardPaying(activity.billViewModel)) {
                        GiftCardPaying(
                            R.string.gift_card_paying_with,
                            activity.billViewModel.selectedPayment.value?.calculatorOutputModel?.value?.getAmount()
                                ?: 0
                        )
                    } else {
                        Screen2ConfirmCheckout(
                            activity.billViewModel,
                            activity.billViewModel.screenStateHolder
                        )
                    }
                } else if (state == Screen2Events.selectTip) {
                    Screen2SelectTip(activity.billViewModel)
                } else if (state == Screen2Events.waitPay) {
                    Screen2WaitPay(activity.billViewModel)
                } else if (state == Screen2Events.continuePay) {
                    Screen2ContinuePay(activity.billViewModel)
                } else if (state == Screen2Events.success) {
                    Screen2BillSuccess(activity.billViewModel.successInfo)
                } else if (state == Screen2Events.successAction) {
                    Screen2BillSuccessAction(activity.billViewModel, activity.crmViewModel)
                } else if (state == Screen2Events.payFail) {
                    // retryId is read during composition, so the retry lambda passes the id held
                    // when this screen was last composed, not one read at click time.
                    val retryId = activity.billViewModel.retryId

                    // The other-payment button still falls back to retry() while the view model is
                    // retryable, so both buttons can retry.
                    Screen2PayFail(
                        action = { retryPaymentAction(activity, retryId) },
                        outsidePaymentAction = { selectOtherPaymentAction(activity) },
                        retryMessage = stringResource(id = activity.billViewModel.retryMessageRes),
                        isRetryable = activity.billViewModel.isRetryable(),
                        message = activity.billViewModel.retryMessage
                    )
                }
            } else {
                // Without displayInfo no checkout screen is shown: the display's images turn, as
                // on the main screen's display.
                Screen2Pager(model.images)
            }
            // Box draws later children on top, so the overlays sit above the chosen screen; a
            // state matching no branch leaves only the overlays.
            CommonToastForMainEvent()
            CommonLoadingViewForMainEvent()
            NewCommonDialogForMainEvent()
        }
    }

    companion object {

        /**
         * Reports the click first, with the order's id, then retries with the given id.
         */
        private fun retryPaymentAction(activity: BillActivity, retryId: Long) {
            val orderId = activity.billViewModel.orderId
            val msg = activity.billViewModel.errorMessage
            ErrorReporter.report(
                "Exception", mapOf(
                    "func" to "Screen2PaymentFail",
                    "msg" to msg,
                    "orderId" to orderId,
                    "billId" to activity.billViewModel.currentBill().billId,
                    "paymentInfoSize" to activity.billViewModel.currentBill().paymentInfoList?.size,
                    "click" to "Retry",
                    "amount" to activity.billViewModel.calculatorState.getRequestTransactionAmount(),
                    "tipAmount" to activity.billViewModel.calculatorState.getRequestTipAmount()
                        .toString()
                )
            )
            activity.billViewModel.retryPayment(activity, retryId)
        }

        private fun selectOtherPaymentAction(
            activity: BillActivity
        ) {
            // While retryable, the click only calls retry() and returns, with no reset and no
            // report.
            if (activity.billViewModel.isRetryable()) {
                activity.billViewModel.retry()
                return
            }
            // Otherwise the message and loading flag are cleared and the screen returns to
            // confirmPrice before the payment state is cleared and the failure flag is set.
            activity.billViewModel.setPaymentMessage("")
            activity.billViewModel.setPaymentLoading(false)
            activity.billViewModel.screenStateHolder.getPaymentMethodState().value = Screen2Events.confirmPrice
            activity.billViewModel.clearPaymentState()
            activity.billViewModel.setPaymentFailed(true)
            val orderId = activity.billViewModel.orderId
            val msg = activity.billViewModel.errorMessage
            // Same report as the retry path, told apart only by the click value.
            ErrorReporter.report(
                "Exception", mapOf(
                    "func" to "Screen2PaymentFail",
                    "msg" to msg,
                    "orderId" to orderId,
                    "billId" to activity.billViewModel.currentBill().billId,
                    "paymentInfoSize" to activity.billViewModel.currentBill().paymentInfoList?.size,
                    "click" to "SelectOther",
                    "amount" to activity.billViewModel.calculatorState.getRequestTransactionAmount(),
                    "tipAmount" to activity.billViewModel.calculatorState.getRequestTipAmount()
                        .toString()
                )
            )
        }
    }
}
