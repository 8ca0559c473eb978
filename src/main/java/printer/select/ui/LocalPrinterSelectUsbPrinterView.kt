/*
 * Renders a dropdown field for choosing a USB printer, reading the candidates from the view
 * model's usbDevices and storing the choice in its usbDevice state. The closed field shows the
 * chosen device's product name, or a placeholder when nothing is chosen. Tapping the field toggles
 * one expanded flag, which drives the border colour, the arrow icon and whether the menu is shown.
 * The menu's height is capped by the space measured below the field, and picking an entry writes
 * it to the view model and closes the menu.
 */
package printer.select.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun LocalPrinterSelectUsbPrinterView() {
    // Remembered across recompositions and only changed through .value; the variable itself is
    // never reassigned.
    var expanded = remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under that owner see the same usbDevice selection.
    val viewModel: SettingDetailViewModel = viewModel()
    val density = LocalDensity.current
    // Zero means no usable measurement yet, and the menu stays uncapped until a positive value
    // arrives.
    val dropdownHeight = remember { mutableStateOf(0.dp) }
    // onExpandedChange flips the flag instead of using the value it is given. Height example:
    // parent bottom at 800px, box bottom at 300px and density 2 give 250dp minus 45dp, a 205dp
    // cap. If the parent coordinates are null, the result is negative and no cap is applied.
    ExposedDropdownMenuBox(expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
        },
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                // Space left below this box inside its parent, minus a bottom margin
                dropdownHeight.value =
                    with(density) { ((coordinates.parentLayoutCoordinates?.boundsInRoot()?.bottom ?: 0f) - coordinates.boundsInRoot().bottom).toDp() - (45.dp) }
            }) {
        // The border turns to the accent colour while the menu is open, marking the field as
        // active.
        Row(modifier = Modifier
            .padding(top = 4.dp)
            .fillMaxWidth()
            .height(40.dp)
            .border(1.dp, color = if (expanded.value) AppColors2.accent() else AppColors2.border(), shape = AppShapes.field())
            .padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null usbDevice means no printer is chosen, so the printer icon is hidden and
                // the placeholder text is shown in the hint colour.
                val selectedPrinter = viewModel.usbDevice.value
                if (viewModel.usbDevice.value != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // The fixed width keeps the arrow icon pushed to the row's end by SpaceBetween.
                Text(
                    text = selectedPrinter?.productName ?: stringResource(id = R.string.common_select),
                    modifier = Modifier.width(263.dp),
                    style = AppTypography.body().copy(color = if (viewModel.usbDevice.value != null) AppColors2.textPrimary() else AppColors2.textHint())
                )
            }
            // The arrow points up in blue while expanded and down in black otherwise.
            Image(painter = painterResource(id = if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp))
        }
        // exposedDropdownSize makes the menu match the anchor's width; heightIn is added only once
        // a positive height has been measured.
        CommonDropdownMenu(expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize()
                .then(if (dropdownHeight.value > 0.dp) Modifier.heightIn(max = dropdownHeight.value) else Modifier),
            iconRes = R.drawable.ic_drop_down_arrow_printer) {
            // With no devices, a single blank 170dp entry with a no-op click fills the menu
            // instead of leaving it empty.
            val printerList = viewModel.usbDevices
            if(printerList.isEmpty()){
                DropdownMenuItem(onClick = {

                },
                    modifier = Modifier.height(170.dp), contentPadding = PaddingValues(horizontal = 12.dp)) {

                }
            }else{
                // Clicking an entry both stores it as the selection and collapses the menu, so the
                // field updates and closes in one step.
                printerList.forEachIndexed { index, item ->
                    DropdownMenuItem(onClick = {
                        viewModel.usbDevice.value = item
                        expanded.value = false
                    }, modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(), contentPadding = PaddingValues(horizontal = 12.dp)) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            Row(modifier = Modifier
                                .align(Alignment.CenterStart)
                                .fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    // A device with a null productName is listed under the literal
                                    // "Printer", whereas the closed field would fall back to the
                                    // select placeholder.
                                    Text(
                                        text = item.productName ?: "Printer",
                                        style = AppTypography.body().copy(color = if (viewModel.usbDevice.value == item) AppColors2.accent() else AppColors2.textPrimary())
                                    )
                                }
                                // The selected entry is found with ==, which relies on the device
                                // type's equals. It gets accent-coloured text and a tinted check
                                // icon.
                                if (viewModel.usbDevice.value == item) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors2.accent())
                                    )
                                }
                            }
                            // A divider is drawn under every entry except the last, so a
                            // one-device list shows none.
                            if (index != printerList.size - 1) CommonDivider(modifier = Modifier.align(Alignment.BottomCenter), color = AppColors2.border())
                        }
                    }
                }
            }

        }
    }
}
