/*
 * Shows a centered confirmation dialog for starting a shift, driven entirely by the shared
 * ShiftViewModel. The dialog is composed only while the view model's open flag is set. It displays
 * the current calculator amount with a currency prefix. Dismissing the dialog or pressing cancel
 * just clears the flag. Confirming first calls startChangeSchedule and then clears the flag.
 */
package app.schedule.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.ColoredActionButton
import ui.common.CommonCloseableDialog
import com.fensaren.module_common.utils.PriceFormatter

@Composable
fun StartShiftDialogView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this dialog
    // reads the same flag and calculator state that other composables under that owner set.
    val viewModel: ShiftViewModel = viewModel()
    val ctx = LocalContext.current
    // The dialog is left out of composition entirely while the flag is false, and showDialog
    // repeats the same flag for CommonCloseableDialog's own check.
    if (viewModel.isOpenFlag()) {
        CommonCloseableDialog(
            modifier = Modifier
                .width(395.dp)
                .sizeIn(maxHeight = 450.dp),
            showDialog = viewModel.isOpenFlag(),
            onDismissRequest = {
                viewModel.setOpenFlag(false)
            },
            content = {
                Column(
                    modifier = Modifier
                        .padding(40.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.shift_start_shift_dialog_title),
                        style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )
                    // An empty amount is shown as 0
                    val amount = viewModel.calculatorOutputState.value.showText.value.ifEmpty { "0" }
                    // With a showText of "12.5", this becomes the currency prefix, a space, then
                    // 12.5.
                    val content = "${PriceFormatter.getCurrencyPrefix()} ${amount}"
                    Text(
                        text = "$content",
                        modifier = Modifier.padding(top = 34.dp),
                        style = AppTypography.bodyStyle().copy(color = AppColors2.textSecondary()),
                        textAlign = TextAlign.Center
                    )
                    // Both buttons take weight 1f, so they split the row equally, and their 6dp
                    // inner paddings leave a 12dp gap between them.
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        ActionButton(
                            text = stringResource(R.string.common_cancel),
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .weight(1f)
                        ) {
                            // Cancel behaves like dismissing the dialog: it closes the dialog
                            // without starting anything.
                            viewModel.setOpenFlag(false)
                        }
                        ColoredActionButton(
                            text = stringResource(R.string.common_confirm),
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .weight(1f)
                        ) {
                            // The start request is issued before the flag is cleared, so the
                            // dialog closes only after the call has returned.
                            viewModel.startChangeSchedule()
                            viewModel.setOpenFlag(false)
                        }
                    }
                }
            }
        )
    }
}
