/*
 * Renders a cancel-order dialog that tells the user to cancel by contacting support, shows the
 * service phone number from the order-detail view model and, on phone-capable devices, offers a
 * call button. Whether it appears rests only on the view model's cancel-dialog flag, and both ways
 * of closing it set that flag to false.
 */
package cancelorder.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.PhoneUtils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.DialogActionButtons
import common.dialog.CommonDialog

@Composable
fun CancelPrepareOrderDialog() {
	// viewModel() returns the instance held by the current ViewModelStoreOwner, so this dialog
	// reads and writes the same flag as any screen under that owner that also uses it.
	val mViewModel: DeliveryOrderDetailViewModel = viewModel()
	// When the flag is false, nothing is composed at all.
	if (mViewModel.isCancelDialogShown()) {
		// Back press or an outside tap lands here and must clear the flag, or the dialog would
		// return on the next recomposition.
		Dialog(onDismissRequest = { mViewModel.setCancelDialogShown(false) }) {
			CommonDialog(
				horizontal = Alignment.CenterHorizontally,
				onClose = { mViewModel.setCancelDialogShown(false) }
			) {
				Text(
					stringResource(R.string.cancel_order),
					Modifier
						.fillMaxWidth()
						.padding(bottom = 34.dp),
					textAlign = TextAlign.Center,
					style = AppTypography.titleTextStyle().copy(color = AppColors2.primaryTextColor())
				)
				Text(
					text = stringResource(R.string.cancel_order_by_contact_grab),
					modifier = Modifier
						.fillMaxWidth()
						.padding(bottom = 24.dp),
					textAlign = TextAlign.Center,
					style = AppTypography.bodyTextStyle().copy(color = AppColors2.primaryTextColor())
				)
				// This is the same value the call button dials, so the number shown and the number
				// called cannot differ.
				Text(
					text = mViewModel.servicePhone,
					modifier = Modifier
						.fillMaxWidth()
						.padding(bottom = 40.dp),
					textAlign = TextAlign.Center,
					style = AppTypography.highlightTextStyle().copy(color = AppColors2.highlightColor())
				)
				// The button appears only when PhoneUtils.isPhone() returns true; otherwise the number is shown
				// as text alone.
				if (PhoneUtils.isPhone()) {
					DialogActionButtons(
						modifier = Modifier.padding(horizontal = 40.dp),
						false,
						textRes = R.string.call_now
					) {
						PhoneUtils.dial(mViewModel.servicePhone)
					}
				}
			}
		}
	}
}
