/*
 * Shows a checkout confirmation overlay driven by BillViewModel, or, once the dialog is hidden,
 * starts the payment of the confirmed checkout (BillViewModel.startOnlinePay). While visible, the dialog
 * renders ConfirmDialogContent (which counts the confirmation down) under a titled header. Tapping
 * the dim backdrop or the close icon goes through cancelBill, which hides the dialog, works the
 * bill out again and moves the customer display back to the price confirmation.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.ui.view.ConfirmDialogContent
import com.fensaren.module_checkout.ui.view.screen2.Screen2Events
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.noRippleClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppColorSet
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun CheckoutConfirmDialog() {
    val billViewModel = viewModel<BillViewModel>()
    val scope = rememberCoroutineScope()
    // With no confirm model nothing is drawn and no payment is started; the later non-null
    // assertion relies on this check.
    if (billViewModel.confirmModel==null) return
    if (billViewModel.confirmDialogVisible().value){
        // The confirmation's countdown runs in ConfirmDialogContent while it is shown.
        // Full-screen backdrop drawn above siblings via zIndex; any tap that reaches it cancels
        // the bill.
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.overlay())
                .zIndex(1f)
                .noRippleClickable {
                    cancelBill(billViewModel, scope)
                },
            contentAlignment = Alignment.Center
        ) {
            // An empty click handler on the dialog body swallows taps, so taps inside the card
            // never reach the backdrop's cancel handler.
            Box(
                Modifier
                    .width(520.dp)
                    .background(AppColorSet.dialogBackground(), AppShapes.dialogShape())
                    .clip(AppShapes.dialogShape())
                    // Consumes clicks so they don't reach the overlay behind the dialog
                    .noRippleClickable {
                        doNothing()
                    },
                contentAlignment = Alignment.Center
            ){
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(AppColorSet.headerBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Leading spacer roughly offsets the close icon on the right so the
                        // weighted title sits near the row's centre.
                        Spacer(Modifier.width(40.dp))
                        Text(
                            text = stringResource(R.string.checkout_confirmation),
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTypography.title().copy(color = AppColors.titleText())
                        )
                        Image(
                            painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .noRippleClickable {
                                    cancelBill(billViewModel, scope)
                                })
                    }
                    ConfirmDialogContent(billViewModel.confirmModel!!)
                }
            }
        }
    } else {
        // The cast throws ClassCastException if the composition's context is not an Activity.
        val activity = LocalContext.current as Activity
        val payRecordViewModel = viewModel<PayRecordViewModel>()
        val billModel=billViewModel.confirmModel
        // Keyed on the confirm model, so payment is launched again whenever the model instance
        // changes while the dialog is hidden, including on first composition if the dialog starts
        // hidden.
        LaunchedEffect(billModel) {
            // Pays the bill with the payment confirmed (on its terminal for a terminal option) and the
            // order's online payments.
            billViewModel.startOnlinePay(activity, payRecordViewModel.records, billModel)
        }
    }
}

/**
 * Used only as a click sink for the dialog body.
 */
private fun doNothing() {

}

private fun cancelBill(
    model: BillViewModel,
    scope: CoroutineScope
) {
    // Hiding first means the next recomposition takes the hidden branch, which pays the bill
    // unless this composable has left composition by then.
    model.confirmDialogVisible().value = false
    // Runs on the dialog's remembered scope, which is cancelled if CheckoutConfirmDialog leaves
    // composition first: the bill on screen is worked out again.
    scope.launch {
        model.refreshBill()
    }
    model.screenStateHolder.getPaymentMethodState().value = Screen2Events.getConfirmPrice()
}
