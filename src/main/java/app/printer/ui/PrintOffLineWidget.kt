/*
 * Shows an offline-printer warning bar only when OfflineTips reports it enabled, and draws nothing
 * otherwise. The bar lists the keys of the printer status manager's offline map. It also offers a
 * bordered action that first runs the caller's click callback and then opens the print queue
 * dialog through the status view model's repository.
 */
package app.printer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickWithEffect
import app.offline.OfflineTips
import com.fensaren.data.printer.work.PrintStatusViewModel
import com.fensaren.module_common.R
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import theme.AppColors2
import theme.AppTypography

@Composable
fun PrintOffLineWidget(click: () -> Unit) {
    // Fetched before the enabled check, so it is obtained on every composition, even when the bar
    // is hidden.
    val print = viewModel<PrintStatusViewModel>()

    if (OfflineTips.isEnabled()) {
        Row(
            modifier = Modifier
                .background(color = AppColors2.backgroundColor())
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painter = painterResource(id = R.drawable.ic_warning_svg), contentDescription = null)
            // The offline map's keys are joined with commas into the tip's format argument; for
            // keys P1 and P2 the text receives P1,P2.
            Text(
                stringResource(
                    id = R.string.print_off_line_tips,
                    PrinterStatusManager.getInstance().offlinePrinters().keys.toList().joinToString(",")
                ), modifier = Modifier.padding(horizontal = 8.dp), style = AppTypography.body()
                    .copy(AppColors2.accentColor())
            )
            // The weighted spacer takes the remaining row width, which pushes the action text to
            // the far end.
            Spacer(modifier = Modifier.weight(1f))

            // The border is applied before the padding, so the 5dp and 8dp insets sit inside the
            // rounded outline.
            Text(
                text = stringResource(id = R.string.print_to_process),
                modifier = Modifier
                    .border(1.dp, AppColors2.accentColor(), RoundedCornerShape(4.dp))
                    .background(color = AppColors2.backgroundColor())
                    .padding(horizontal = 5.dp, vertical = 8.dp)
                    .clickWithEffect {
                        click()
                        // This runs after click(), so the callback still sees the print queue
                        // dialog closed.
                        print.printStatusWorkListRepository.dialogVisible().value = true
                    },
                style = AppTypography.body().copy(AppColors2.accentColor())
            )
        }
    }
}
