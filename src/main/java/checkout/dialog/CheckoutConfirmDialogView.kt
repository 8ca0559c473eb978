/*
 * Shows a checkout confirmation dialog driven by the shared BillViewModel. Nothing is drawn while
 * confirmModel is null. When showDialog is false, the composable sets the flag back to true and
 * calls navigateToPay with PayRecordViewModel's records instead of drawing. Otherwise it resets
 * the bill once, draws a full-screen scrim holding a 520dp card, and passes confirmModel to
 * ConfirmDialogContent. Tapping the scrim or the close icon sets showDialog to false and launches
 * refreshBill, so the next recomposition takes the navigate branch.
 */
package checkout.dialog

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
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.ui.view.ConfirmDialogContent
import com.fensaren.module_checkout.view_model.BillViewModel
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun CheckoutConfirmDialogView() {
    // viewModel() without a key returns the instance scoped to the current ViewModelStoreOwner, so
    // this state is shared with other composables under that owner.
    val billViewModel: BillViewModel = viewModel()
    // Read on each composition: a non-null value switches the header title from the confirmation
    // string to the completed string.
    val orderMsg = billViewModel.completedModel
    // Remembered before either early return, so click handlers below launch into a scope that is
    // cancelled only when this composable leaves composition.
    val coroutineScope = rememberCoroutineScope()
    if (billViewModel.confirmModel == null) return
    // When the flag is false (the dialog was closed), this branch sets it back to true and goes
    // back to the payment, which drops the confirm model, so the dialog is gone until the next
    // checkout; nothing is paid. The context must be an Activity or the cast throws.
    if (!billViewModel.showDialog.value) {
        // Dialog closed: mark it shown again for the next checkout and return to the payment.
        val activity = LocalContext.current as Activity
        val payRecordViewModel: PayRecordViewModel = viewModel()
        // Setting the flag back first means a later recomposition skips this branch and does not
        // call navigateToPay a second time.
        billViewModel.updateShowDialog(true)
        billViewModel.navigateToPay(activity, payRecordViewModel.records)
        return
    }
    // The Unit key runs resetBill once per entry into composition, not on every recomposition. It
    // is skipped while either early return is taken, so it runs again the next time the dialog is
    // drawn.
    LaunchedEffect(Unit) { billViewModel.resetBill() }
    // zIndex 1f keeps the scrim above lower-indexed siblings, and a tap anywhere outside the card
    // closes the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.overlay())
            .zIndex(1f)
            .clickableNoIndication {
                billViewModel.updateShowDialog(false)
                coroutineScope.launch { billViewModel.refreshBill() }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The empty click handler consumes taps on the card so they do not reach the scrim's close
        // handler.
        Box(
            modifier = Modifier
                .width(520.dp)
                .background(AppColors.surface())
                .clip(AppShapes.dialog())
                .clickableNoIndication {},
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.header())
                        .height(72.dp)
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(modifier = Modifier.width(40.dp))
                    Text(
                        text = stringResource(
                            if (orderMsg != null) R.string.check_out_complete
                            else R.string.checkout_confirmation
                        ),
                        modifier = Modifier.weight(1f),
                        style = AppTypography.title().copy(color = AppColors2.onSurface()),
                        textAlign = TextAlign.Center,
                    )
                    Image(
                        painterResource(R.drawable.ic_bill_dialog_cancel),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                // Same close path as a scrim tap: refreshBill runs asynchronously
                                // after the flag flips.
                                billViewModel.updateShowDialog(false)
                                coroutineScope.launch { billViewModel.refreshBill() }
                            },
                    )
                }

                // The non-null assertion relies on the null check at the top of this function; it
                // reads the state again rather than reusing a local.
                ConfirmDialogContent(billViewModel.confirmModel!!)
            }
        }
    }
}
