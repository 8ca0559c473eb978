/*
 * Renders a dropdown field for choosing a paired Bluetooth printer and stores the choice in the
 * shared view model's selectedBluetoothDevice state. One remembered flag, showPrinter, drives the
 * anchor's border colour, the arrow icon and whether the menu is open. The anchor's measured
 * position caps the menu height so the list fits inside the parent. The menu lists bonded devices
 * from BluetoothHelper, or shows one blank item when that result is null or empty. Tapping a
 * device writes it to the view model and closes the menu, and both the anchor and the rows restyle
 * from that value.
 */
package galravex.view

import androidx.compose.material.DropdownMenu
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import app.printer.BluetoothHelper
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider

/**
 * The lint suppression covers the Bluetooth reads below (bonded devices and device names), and
 * this function requests no permission itself.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun AddDalneLorSelectPrinterView() {
    // Open or closed state of the menu; remember keeps it across recompositions only.
    var showPrinter by remember { mutableStateOf(false) }
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so any composable
    // under the same owner sees the same selected device.
    val addDalneLorViewModel = viewModel<AddDalneLorViewModel>()
    val density = LocalDensity.current
    // 0.dp means the anchor has not been measured yet, and the menu height is then left unbounded.
    var menuMaxHeight by remember { mutableStateOf(0.dp) }

    // onExpandedChange flips the flag instead of using the value it is given, so each tap on the
    // anchor toggles the menu.
    ExposedDropdownMenuBox(
        expanded = showPrinter,
        onExpandedChange = { showPrinter = !showPrinter },
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                // Limit the menu height to the space left below the anchor inside its parent
                val parentY =
                    coordinates.parentLayoutCoordinates?.boundsInRoot()?.bottom ?: 0f
                // Both bottoms are in root pixels, so their difference is the pixel space from the
                // anchor's bottom edge to the parent's bottom edge.
                val anchorY = coordinates.boundsInRoot().bottom
                val spaceBelow = with(density) { (parentY - anchorY).toDp() }
                // For example, a parent bottom of 800px and an anchor bottom of 200px at density 2
                // give 300dp, and subtracting 45dp caps the menu at 255dp. With no parent, parentY
                // is 0f, the result is negative, and no cap is applied.
                val listHeight = spaceBelow - 45.dp
                menuMaxHeight = listHeight
            }

    ) {
        // The visible anchor is a 40dp row whose border takes the highlight colour while the menu
        // is open.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    1.dp,
                    if (showPrinter) AppColors.highlight() else AppColors.border(),
                    AppShapes.field()
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The printer icon appears only once a device has been chosen.
                if (addDalneLorViewModel.selectedBluetoothDevice.value != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // With no selection, the text falls back to the common_select string in the hint
                // colour, and it switches to the primary colour once a device is set.
                Text(
                    addDalneLorViewModel.selectedBluetoothDevice.value?.name ?: stringResource(R.string.common_select),
                    modifier = Modifier.width(263.dp),
                    style = AppTypography.body().copy(
                        color = if (addDalneLorViewModel.selectedBluetoothDevice.value != null) AppColors.textPrimary() else AppColors.textHint()
                    )
                )
            }
            // The arrow drawable follows showPrinter: an up arrow while open and a down arrow
            // while closed.
            Image(
                painter = painterResource(if (showPrinter) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
        // Dismissal sets the flag to false rather than toggling it, so an outside tap can only
        // close the menu.
        ui.common.CommonDropdownMenu(
            expanded = showPrinter,
            onDismissRequest = { showPrinter = false },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize()
                .let { modifier ->
                    if (menuMaxHeight > 0.dp) {
                        // The cap is used only when the measured space is positive, because
                        // heightIn with a zero or negative maximum would collapse the list.
                        modifier.heightIn(max = menuMaxHeight)
                    } else {
                        modifier
                    }
                },
            iconRes = R.drawable.ic_drop_down_arrow_printer
        ) {
            // This content is recomposed while the menu is open, and getBondedDevices is read each
            // time. A null result and an empty list are handled as separate cases.
            val bondedDevices = BluetoothHelper.getBondedDevices()
            if (bondedDevices == null) {
                // When there is no device list, a blank, unclickable 170dp item keeps the menu
                // open at a fixed size.
                DropdownMenuItem(
                    onClick = { },
                    modifier = Modifier.height(170.dp).exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                }
            } else if (bondedDevices.isEmpty()) {
                // An empty list shows the same blank 170dp item, but without exposedDropdownSize,
                // so its width is not tied to the anchor.
                DropdownMenuItem(
                    onClick = { },
                    modifier = Modifier.height(170.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) { }
            } else {
                // Clicking a row stores that device as the selection and closes the menu in the
                // same step.
                bondedDevices.forEachIndexed { index, device ->
                    DropdownMenuItem(
                        onClick = {
                            addDalneLorViewModel.selectedBluetoothDevice.value = device
                            showPrinter = false
                        },
                        modifier = Modifier.height(40.dp).exposedDropdownSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            Row(
                                modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    // A device with a null name is shown with the literal label
                                    // "Printer".
                                    Text(
                                        device.name ?: "Printer",
                                        style = AppTypography.body().copy(
                                            color = if (addDalneLorViewModel.selectedBluetoothDevice.value == device) AppColors.highlight() else AppColors.textPrimary()
                                        )
                                    )

                                }
                                // The selected row is marked by equality with the stored device:
                                // its text is highlighted and a tinted check icon is added at the
                                // end.
                                if (addDalneLorViewModel.selectedBluetoothDevice.value == device) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors.highlight())
                                    )
                                }
                            }
                            // A divider is drawn under every row except the last one. The list
                            // size is fetched again here, so with three devices the dividers
                            // appear under index 0 and index 1. If this second call returns null,
                            // the size is treated as 0.
                            if (index != (BluetoothHelper.getBondedDevices()?.size ?: 0) - 1)
                                CommonDivider(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    color = AppColors.border()
                                )
                        }
                    }
                }
            }
        }
    }
}
