/*
 * Renders a full-width dropdown field for picking a USB printer. The field reads the current
 * choice and the device list from AddDalneLorViewModel and writes a pick back through
 * onUsbDeviceSelected. A local expanded flag drives the field's border colour, the arrow icon and
 * the menu's visibility, and both ways of closing the menu (dismiss or item click) reset it to
 * false. The menu's maximum height comes from layout positions, so the list stops 45 dp short of
 * the parent's bottom edge. When no devices are returned, a disabled placeholder item shows an
 * empty-state message instead of a list.
 */
package galravex.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * The view model comes from viewModel(), so it is scoped to the enclosing ViewModelStoreOwner and
 * is shared with any other composable there that asks for the same type.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun AddDalneLorSelectUsbPrinterView() {
    // Held with remember, not rememberSaveable, so the menu's open state survives recomposition
    // but resets to closed after a configuration change.
    val expanded = remember { mutableStateOf(false) }
    val viewModel: AddDalneLorViewModel = viewModel()
    val density = LocalDensity.current
    // 0.dp means not measured yet; while the value stays at or below zero the menu gets no height
    // cap.
    val menuHeight = remember { mutableStateOf(0.dp) }
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
        },
        modifier = Modifier.fillMaxWidth().onGloballyPositioned { coord ->
            val anchorBounds = coord.parentLayoutCoordinates?.boundsInRoot()
            // Despite its name this is the parent's bottom edge in root pixels, not a height.
            // Without parent coordinates it falls back to 0, the difference goes negative, and the
            // menu stays uncapped.
            val anchorHeight = anchorBounds?.bottom ?: 0f
            val anchorBottomPx = coord.boundsInRoot().bottom
            // Example: parent bottom at 1800 px and field bottom at 600 px leave 1200 px, which is
            // 400 dp at density 3 and gives a 355 dp cap after the 45 dp margin.
            val remainingPx = anchorHeight - anchorBottomPx
            val remainingDp = with(density) { remainingPx.toDp() }

            // Runs on every global positioning pass, so the cap follows layout changes. Less than
            // 45 dp of space yields a non-positive value, and the cap is then skipped.
            menuHeight.value =
                remainingDp - 45.dp
        }
    ) {
        // Input
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    width = 1.dp,
                    color = if (expanded.value) AppColors2.primary() else AppColors2.border(),
                    shape = AppShapes.input()
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left group: a printer icon only while a device is selected, followed by its name or
            // the placeholder text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tests the selection itself, not its name. A selected device whose productName is
                // null still shows the icon, while the text falls back to the select string.
                if (viewModel.selectedUsbDevice.value != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // The width is fixed at 263 dp whatever the field's actual width. The colour
                // switches to primary text only when a device is selected.
                Text(
                    viewModel.selectedUsbDevice.value?.productName ?: stringResource(R.string.common_select),
                    modifier = Modifier.width(263.dp),
                    color = if (viewModel.selectedUsbDevice.value != null) AppColors2.textPrimary() else AppColors2.textHint(),
                    style = AppTypography.body()
                )
            }
            // The arrow points up in blue while the menu is open and down in black while it is
            // closed.
            Image(
                painter = painterResource(
                    if (expanded.value) R.drawable.ic_arrow_up_blue
                    else R.drawable.ic_arrow_down_black
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
        // Menu
        val dropdownMenuModifier = Modifier.fillMaxWidth()
            .exposedDropdownSize()
        // exposedDropdownSize matches the menu's width to the anchor field. heightIn is added only
        // once menuHeight is positive.
        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            },
            modifier = if (menuHeight.value > 0.dp) dropdownMenuModifier.heightIn(max = menuHeight.value) else dropdownMenuModifier,
            iconRes = R.drawable.ic_drop_down_arrow_printer
        ) {
            // The device list is requested from the view model each time the menu content
            // composes; this composable keeps no copy of it.
            val usbPrinterList = viewModel.getUsbDevices()
            if (usbPrinterList.isEmpty()) {
                // A disabled 170 dp item with a no-op click serves as an empty-state panel, so
                // tapping it neither selects anything nor closes the menu.
                DropdownMenuItem(
                    onClick = { },
                    modifier = Modifier.height(170.dp),
                    enabled = false, // Prevent clicking
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,

                        ) {
                        // empty_state_description is formatted with the name_printer string as its
                        // argument.
                        Text(
                            text = stringResource(
                                R.string.empty_state_description,
                                stringResource(R.string.name_printer)
                            ),
                            style = AppTypography.body(),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            } else {
                // Each 40 dp row stores the tapped device in the view model and then closes the
                // menu.
                usbPrinterList.forEachIndexed { index, device ->
                    DropdownMenuItem(
                        onClick = {
                            // Set to view model
                            viewModel.onUsbDeviceSelected(device)

                            // Close menu
                            expanded.value = false
                        },
                        modifier = Modifier.height(40.dp).exposedDropdownSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        // The Box lets the content row sit vertically centred while the divider is
                        // pinned separately to the bottom edge.
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Content
                            Row(
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    // A device without a productName is listed under the literal
                                    // "Printer". Its label turns primary when it equals the
                                    // current selection under ==.
                                    Text(
                                        device.productName ?: "Printer",
                                        style = AppTypography.body().copy(
                                            color = if (viewModel.selectedUsbDevice.value == device) AppColors2.primary() else AppColors2.textPrimary(),
                                        )
                                    )
                                }
                                // The check icon exists only for the row whose device equals the
                                // selection and is tinted primary. Every other row gets null and
                                // draws nothing.
                                val checkImage =
                                    if (viewModel.selectedUsbDevice.value == device) R.drawable.ic_selected_printer else null
                                checkImage?.let { thisCheckImage ->
                                    Image(
                                        painter = painterResource(thisCheckImage),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors2.primary())
                                    )
                                }
                            }

                            // Divider (Do not show on last item)
                            if (index != usbPrinterList.size - 1) {
                                // The divider is left off the final index; with three devices,
                                // only rows 0 and 1 draw one.
                                CommonDivider(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    color = AppColors2.border(),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
