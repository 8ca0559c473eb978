/*
 * Shows a confirmation dialog after an online payment finishes, driven entirely by the shared
 * OnlinePayViewModel. It draws nothing while the view model's paidFinish flag is false. Once the
 * flag is true, it shows a title and three label/value rows for the paid amount, the payment
 * method and the payment channel. The OK button is the only place in this code that clears
 * paidFinish, and it does so before calling paySuccess with the hosting activity. The next
 * recomposition then takes the early return and removes the dialog.
 */
package app.checkout.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.PrimaryActionButton

@Composable
fun PayCompletedDialog() {
    // viewModel() resolves the instance from the nearest ViewModelStoreOwner, so this dialog reads
    // the same state that other composables under that owner write.
    val onlinePayViewModel = viewModel<OnlinePayViewModel>()
    // The cast runs before the visibility check, so any composition in a context that is not a
    // BaseActivity throws ClassCastException, even while the dialog is hidden; the activity is
    // kept for the paySuccess call in the OK handler.
    val activity = LocalContext.current as BaseActivity
    // This early return keeps the dialog out of composition until payment has finished.
    if (!onlinePayViewModel.paidFinish.value) {
        return
    }

    // Past the early return this is always true, so what actually hides the dialog is leaving
    // composition once paidFinish turns false.
    val visible = onlinePayViewModel.paidFinish.value
    // The dismiss handler is empty, so a dismiss request changes no state here; paidFinish is
    // cleared only by the OK button.
    CommonCloseableDialog(
        modifier =
            Modifier
                .sizeIn(
                    maxWidth = 398.dp,
                ),
        showDialog = visible,
        onDismissRequest = {},
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            modifier =
                Modifier
                    .padding(40.dp),
        ) {
            Text(
                text = stringResource(R.string.pay_qr_payment_checkout_completed),
                style =
                    AppTypography.titleTextStyle().copy(
                        color = AppColors2.primaryTextColor(),
                    ),
            )
            // 付款明细
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier =
                    Modifier
                        .padding(top = 40.dp)
                        .fillMaxWidth(),
            ) {
                // Each label has a full-width colon appended, and SpaceBetween pushes its value
                // text to the row's right edge.
                Text(
                    text = stringResource(R.string.pay_reocrd_amount) + "：",
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
                // The amount goes through PriceFormatter.formatWithCurrency, so its display format
                // comes entirely from that formatter.
                Text(
                    text = PriceFormatter.formatWithCurrency(onlinePayViewModel.price),
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
            }
            // bill_payment_method
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier =
                    Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(R.string.bill_payment_method) + "：",
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
                // Only the exact payType "customerQRCode" selects pay_cashier_qr_scan; every other
                // value, including an unrecognized one, falls through to pay_customer_qr_scan.
                val methodString =
                    if (onlinePayViewModel.payType == "customerQRCode") {
                        stringResource(R.string.pay_cashier_qr_scan)
                    } else {
                        stringResource(R.string.pay_customer_qr_scan)
                    }

                Text(
                    methodString,
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
            }

            // pay_payment_channel
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier =
                    Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(R.string.pay_payment_channel) + "：",
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
                // When no channel is selected, the value text is empty while the label still
                // shows.
                Text(
                    onlinePayViewModel.selectedChannel?.name ?: "",
                    style =
                        AppTypography.bodyTextStyle().copy(
                            color = AppColors2.primaryTextColor(),
                        ),
                )
            }

            // ok button
            PrimaryActionButton(
                text = stringResource(R.string.common_ok),
                onClick = {
                    onlinePayViewModel.paidFinish.value = false
                    onlinePayViewModel.paySuccess(activity)
                },
                modifier =
                    Modifier
                        .padding(top = 40.dp)
                        .fillMaxWidth(),
            )
        }
    }
}
