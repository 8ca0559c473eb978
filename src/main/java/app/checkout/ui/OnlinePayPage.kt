/*
 * Builds the online payment screen as a full-size white row with the left and right payment views,
 * then declares the payment result, QR refresh, printer, timeout and loading dialogs. A single
 * OnlinePayViewModel supplies the state flags that some of the dialogs take.
 */
package app.checkout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.dialog.PayCompletedDialog
import app.checkout.dialog.PayFailedDialog
import app.checkout.dialog.PayLateDialog
import app.checkout.dialog.PayOutTipDialog
import app.checkout.dialog.PayTimeOutDialog
import app.checkout.dialog.RefreshLoadingDialog
import app.checkout.dialog.RefreshQRDialog
import app.checkout.view.OnlinePayLeftView
import app.checkout.view.OnlinePayRightView
import feedback.CloudPrinterNotConnectDialog
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import printer.dialog.ChoosePrinterDialog

@Composable
fun OnlinePayPage() {
    // viewModel() returns the instance stored for the nearest ViewModelStoreOwner, so
    // recompositions reuse the same model instead of creating a new one.
    val viewModel: OnlinePayViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        OnlinePayLeftView()
        OnlinePayRightView()
    }

    PayCompletedDialog()
    PayFailedDialog()
    // The printer chooser gets both the connected-printers flag and the whole view model.
    ChoosePrinterDialog(viewModel.hasConnectedPrinters,viewModel)

    PayTimeOutDialog(viewModel.isPollTimeout)
    RefreshQRDialog()
    PayOutTipDialog()
    PayLateDialog()
    RefreshLoadingDialog(viewModel.isQuerying)
    CloudPrinterNotConnectDialog(viewModel.evlaTraOffline)
}
