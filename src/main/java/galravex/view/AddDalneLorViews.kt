/*
 * Two composables build a printer setup form that reads and writes one AddDalneLorViewModel.
 * BasicInfoView draws a fixed title above a scrolling column holding the printer-name field, then
 * appends ConnectTypeView at the end of that column. ConnectTypeView reads the view model's
 * printerType string and picks which connection input to show. Taps only set flags on the view
 * model (dialogVisible, lanPromptVisible) and open nothing directly.
 */
package galravex.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The label and connection-type selector are always drawn, then printerType.value is matched
 * exactly against "bluetooth", "lan" and "usb". Any other value, including an empty string or
 * "LAN" in other case, matches no branch, so nothing is drawn under the selector.
 */
@Composable
fun ConnectTypeView() {
    // Called without a key, viewModel() returns the existing instance for the current
    // ViewModelStoreOwner, so this view and BasicInfoView share state when both run under the same
    // owner.
    val vm: AddDalneLorViewModel = viewModel()
    Text(
        text = stringResource(R.string.printer_connect_method),
        modifier = Modifier.padding(top = 16.dp),
        style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
    )
    AddDalneLorSelectConnectTypeView()
    // The bluetooth and usb branches reuse the same label text but draw different selector
    // composables.
    if (vm.printerType.value == "bluetooth") {
        Text(
            text = stringResource(R.string.print_connected_printer),
            modifier = Modifier.padding(top = 16.dp),
            style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
        )
        AddDalneLorSelectPrinterView()
    } else if (vm.printerType.value == "lan") {
        // Tapping the IP address label opens the IP tips
        Row(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 4.dp)
                .clickableNoIndication {
                    // Only sets the flag; this click handler shows nothing by itself.
                    vm.lanPromptVisible.value = true
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.printer_ip_address),
                style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
            )
            // The 4dp gap separates the label from the 16dp icon; with a null contentDescription
            // the icon is treated as decorative by accessibility services.
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_ip_tips),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
        // The input sits after the clickable row, not inside it, so tapping the field does not set
        // lanPromptVisible.
        AddDalneLorIpInputView()
    } else if (vm.printerType.value == "usb") {
        Text(
            text = stringResource(R.string.print_connected_printer),
            modifier = Modifier.padding(top = 16.dp),
            style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
        )
        AddDalneLorSelectUsbPrinterView()
    }
}

@Composable
fun BasicInfoView() {
    val vm: AddDalneLorViewModel = viewModel()
    // Chained padding adds up: 12dp on each side, then 24dp top and 16dp bottom inside the white
    // background.
    Column(
        modifier = Modifier
            .background(Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.print_basic_information),
            modifier = Modifier.padding(bottom = 8.dp),
            style = AppTypography.titleStyle().copy(color = AppColors.textPrimary())
        )

        // Only this inner column scrolls, so the title above stays in place while the name field
        // and connection section move.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.print_printer_name),
                modifier = Modifier.padding(top = 8.dp),
                style = AppTypography.labelStyle().copy(color = AppColors.textPrimary())
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .border(1.dp, AppColors.border(), AppShapes.inputShape()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty name falls back to the example string. For example, "" shows the
                // example text in the hint colour, and "Kitchen" shows "Kitchen" in the primary
                // colour.
                val name = vm.getPrinterName().value.ifEmpty {
                    stringResource(R.string.print_eg_printer)
                }
                val textColor = if (vm.getPrinterName().value.isEmpty()) {
                    AppColors.textHint()
                } else {
                    AppColors.textPrimary()
                }
                // Because clickable comes after padding(12.dp), only the inner content area reacts
                // to taps; the 12dp band inside the border does not set dialogVisible.
                Row(
                    modifier = Modifier
                        .border(1.dp, AppColors.border(), AppShapes.inputShape())
                        .padding(12.dp)
                        .clickableNoIndication {
                            vm.dialogVisible.value = true
                        },
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text the remaining width so the arrow stays at the
                    // row's end.
                    Text(
                        text = name,
                        modifier = Modifier.weight(1f),
                        style = AppTypography.contentStyle().copy(textColor)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_right_black),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Placed inside the scrolling column, the connection section scrolls together with the
            // name field.
            ConnectTypeView()
        }
    }
}
