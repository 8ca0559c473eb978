/*
 * Supplies Compose views for choosing a printer. Three of them are empty-state placeholders that
 * centre a title and a hint. SelectPrinterView is a dropdown selector over the Bluetooth devices
 * returned by BluetoothHelper.getBondedDevices(). It reads and writes its selection through the
 * bluetoothDevice state of SettingDetailViewModel, so other composables that get the same
 * ViewModel see the chosen device. Expansion and the measured menu-height cap are local remembered
 * state, recomputed on each layout pass.
 */
package printer.select.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import app.printer.BluetoothHelper
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * Shown when a LAN discovery finds nothing. The body title sits 8dp above a caption hint, and the
 * pair is centred in all the space it is given. Its hint string is the same one
 * StarPrinterEmptyView uses.
 */
@Composable
fun LanPrinterEmptyView() {
    Box(Modifier.fillMaxSize(), Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.print_lan_discover_empty),
                modifier = Modifier.padding(bottom = 8.dp),
                style = AppTypography.body().copy(color = AppColors.textTitle)
            )
            Text(
                text = stringResource(R.string.star_print_connect_the_printer_with_this_device),
                style = AppTypography.caption().copy(color = AppColors.textHint)
            )
        }
    }
}

/**
 * Same centred title-and-hint layout as LanPrinterEmptyView, but with the general "printer not
 * available" strings, so only the text differs between these placeholders.
 */
@Composable
fun PrinterEmptyView() {
    Box(Modifier.fillMaxSize(), Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.printer_not_available),
                modifier = Modifier.padding(bottom = 8.dp),
                style = AppTypography.body().copy(color = AppColors.textTitle)
            )
            Text(
                text = stringResource(R.string.print_connect_the_printer_with_this_device),
                style = AppTypography.caption().copy(color = AppColors.textHint)
            )
        }
    }
}


/**
 * Lint's missing-permission check is suppressed for the whole function, so any Bluetooth
 * permission that reading bonded devices or device names needs must already be granted before this
 * composes.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun SelectPrinterView() {
    // The remembered flag drives several things at once: the menu, the border colour, and which
    // arrow icon is shown. Any toggle updates all three together.
    val isDropDownMenuExpand = remember { mutableStateOf(false) }
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the selection
    // survives recomposition and is shared with other callers under that owner.
    val viewModel: SettingDetailViewModel = viewModel()
    val density = LocalDensity.current
    // 0.dp means "not measured yet". The height check further down treats any non-positive value
    // as no cap.
    val maxMenuHeight = remember { mutableStateOf(0.dp) }

    ExposedDropdownMenuBox(
        expanded = isDropDownMenuExpand.value,
        onExpandedChange = { isDropDownMenuExpand.value = !isDropDownMenuExpand.value },
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { layoutCoordinates ->
                // Limit the menu to the space left below the selector inside its parent
                val parentBottom = layoutCoordinates.parentLayoutCoordinates?.boundsInRoot()?.bottom ?: 0f
                val componentBottom = layoutCoordinates.boundsInRoot().bottom
                val availableHeight = parentBottom - componentBottom
                // Example: if the parent's bottom is at 1000px, the selector's bottom is at 600px
                // and density is 2, then 400px becomes 200dp, and 200dp - 45dp gives a 155dp cap.
                // If there is no parent, parentBottom is 0, the result is negative, and no cap is
                // applied.
                maxMenuHeight.value = with(density) { availableHeight.toDp() } - 45.dp
            }
    ) {
        // The visible 40dp field. Its border switches from the divider colour to the accent colour
        // while the menu is open.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(1.dp, if (isDropDownMenuExpand.value) AppColors.accent else AppColors.divider, AppShapes.inputField)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The printer icon appears only once a device has been chosen. Before that, the
                // row holds just the hint text.
                if (viewModel.bluetoothDevice.value != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // Falls back to the "select" string when nothing is chosen. A chosen device whose
                // name is null gets the same fallback, but it keeps the primary text colour,
                // because the style checks the device rather than the name.
                Text(
                    text = viewModel.bluetoothDevice.value?.name ?: stringResource(R.string.common_select),
                    modifier = Modifier.width(263.dp),
                    style = if (viewModel.bluetoothDevice.value != null) AppTypography.body().copy(color = AppColors.textPrimary) else AppTypography.body()
                        .copy(color = AppColors.textHint)
                )
            }
            Image(
                painter = painterResource(if (isDropDownMenuExpand.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        // exposedDropdownSize() matches the menu width to the anchor field. The heightIn cap is
        // added only when the measured value is positive, so the first composition, before any
        // layout, shows the menu uncapped.
        CommonDropdownMenu(
            expanded = isDropDownMenuExpand.value,
            onDismissRequest = { isDropDownMenuExpand.value = false },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize()
                .then(
                    if (maxMenuHeight.value > 0.dp) Modifier.heightIn(max = maxMenuHeight.value)
                    else Modifier
                ),
            iconRes = R.drawable.ic_drop_down_arrow_printer
        ) {
            // The device list is fetched while the menu content composes, so each recomposition of
            // the open menu queries the helper again and may see a changed list.
            val bondedDevices = BluetoothHelper.getBondedDevices()
            // A null list and an empty list take separate branches. Each shows a single 170dp item
            // whose click does nothing.
            if (bondedDevices == null){
                DropdownMenuItem(
                    modifier = Modifier
                        .height(170.dp)
                        .exposedDropdownSize(),
                    onClick = { },
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {

                }
            } else {
                if (bondedDevices.isEmpty()) {
                    DropdownMenuItem(
                        modifier = Modifier.height(170.dp),
                        onClick = {  },
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {

                    }
                } else {

                // One 40dp row per bonded device. The index is kept only to decide whether a
                // divider is drawn under the row.
                bondedDevices.forEachIndexed { index, device ->
                    DropdownMenuItem(
                        modifier = Modifier
                            .height(40.dp)
                            .exposedDropdownSize(),
                        onClick = {
                            viewModel.bluetoothDevice.value = device
                            isDropDownMenuExpand.value = false
                        },
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        // The Box lets the divider be aligned to the bottom edge on top of the row
                        // content, without taking up space in the row's layout.
                        Box(modifier = Modifier
                            .fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .fillMaxWidth()
                            ) {
                                Row(
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    // A device with a null name is listed as "Printer" here,
                                    // whereas the closed field shows the select hint for the same
                                    // device.
                                    Text(
                                        device.name ?: "Printer",
                                        style = AppTypography.body().copy(
                                            color = if (viewModel.bluetoothDevice.value == device) AppColors.accent else AppColors.textPrimary
                                        )
                                    )
                                }
                                // The selection is matched with ==, comparing the stored device
                                // against each listed device. That decides both the accent text
                                // colour and whether the tinted tick appears.
                                if (viewModel.bluetoothDevice.value == device) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors.accent)
                                    )
                                }
                            }
                            // No divider below the last device
                            if (index != (BluetoothHelper.getBondedDevices()?.size?:0) -1) {
                                // The last-row check re-reads BluetoothHelper.getBondedDevices()
                                // instead of the local list. If that returns null, the limit
                                // becomes -1 and every row gets a divider.
                                CommonDivider(
                                    color = AppColors.divider,
                                    modifier = Modifier.align(Alignment.BottomCenter)
                                )
                                }
                        }
                    }
                }
                }
            }
        }
    }

}

/**
 * Star-printer variant of the same centred empty layout. It differs from LanPrinterEmptyView only
 * in its title string.
 */
@Composable
fun StarPrinterEmptyView() {
    Box(Modifier.fillMaxSize(), Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = stringResource(R.string.star_printer_not_available),
                modifier = Modifier.padding(bottom = 8.dp),
                style = AppTypography.body().copy(color = AppColors.textTitle))

            Text(text = stringResource(R.string.star_print_connect_the_printer_with_this_device),
                style = AppTypography.caption().copy(color = AppColors.textHint))
        }
    }
}
