/*
 * A composable shows a modal printer-connection dialog while the caller's boolean state is true,
 * and hides it when that state is false. The caller owns that MutableState, and the dialog closes
 * itself by setting it to false when dismissed or when either option is picked. Picking Bluetooth
 * sets hintState and picking LAN sets detailState on a PrinterSettingViewModel, so other UI
 * reading those flags can respond once this dialog has closed.
 */
package app.printer.connectiondialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun showConnectTypeDialog(isShow: MutableState<Boolean>) {
    // Returning early leaves the Dialog out of composition, so setting isShow to false is what
    // actually closes it.
    if(!isShow.value) return

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the flags
    // written below are visible to other composables that share that owner.
    val model = viewModel<PrinterSettingViewModel>()
    // With usePlatformDefaultWidth set to false, the fixed 396 dp width on the Column applies
    // instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = { isShow.value = false }, // 点击 dialog 外部或按返回键时触发
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Dialog 的内容
        Column(
            Modifier
                .width(396.dp)
                .background(Color.White, shape = AppShapes.dialogShape())
                .padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.printer_connection),
                style = AppTypography.titleStyle().copy(color= AppColors2.textPrimary())
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both option boxes use weight(1f), so they split the row width evenly after the
                // 12 dp gap.
                Box(
                    Modifier
                        .height(40.dp)
                        .weight(1f)
                        .background(AppColors2.buttonBackground(), shape = AppShapes.buttonShape())
                        .border(1.dp, AppColors2.borderColor(), AppShapes.buttonShape())
                        .clickableNoIndication {
                            // Choosing Bluetooth raises hintState, and this dialog never sets it
                            // back to false.
                            model.hintState.value = true
                            isShow.value = false
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "Bluetooth",
                        style = AppTypography.bodyStyle().copy(color= AppColors2.textPrimary())
                    )
                }
                Box(
                    Modifier
                        .height(40.dp)
                        .weight(1f)
                        .background(AppColors2.buttonBackground(), shape = AppShapes.buttonShape())
                        .border(1.dp, AppColors2.borderColor(), AppShapes.buttonShape())
                        .clickableNoIndication {
                            // Choosing LAN raises detailState, and like hintState it is never
                            // cleared here.
                            model.detailState.value = true
                            isShow.value = false
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "LAN",
                        style = AppTypography.bodyStyle().copy(color= AppColors2.textPrimary())
                    )
                }
            }
        }
    }
}
