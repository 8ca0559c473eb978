/*
 * A Compose dropdown field for picking a printer from the view model's starPrinters list and
 * storing the pick in starPrinter. PrinterSelect keeps two pieces of local state: whether the menu
 * is open, and a maximum menu height measured during layout. The closed field shows the current
 * selection, and its border and arrow icon follow the open state. The open menu lists every
 * printer, marks the selected one, and draws dividers between rows. Clicking a row writes
 * starPrinter and then closes the menu, which recomposes the field with the new label.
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
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * Printer select
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun PrinterSelect() {
    // Single source for open or closed: the box's onExpandedChange toggles it and the menu's
    // dismiss callback clears it. The border colour, the arrow icon and the menu visibility all
    // read it, so they change together.
    val isPrinterExpanded = remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so any other
    // composable under that owner reads and writes the same starPrinter.
    val viewModel: SettingDetailViewModel = viewModel()
    //下拉框高度控制
    val density = LocalDensity.current
    // 初始化下拉框高度
    val dropdownHeight = remember { mutableStateOf(0.dp) }

    ExposedDropdownMenuBox(
        expanded = isPrinterExpanded.value,
        onExpandedChange = { isPrinterExpanded.value = !isPrinterExpanded.value },
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                val parentBottom =
                    coordinates.parentLayoutCoordinates?.boundsInRoot()?.bottom ?: 0f
                // Caps the menu at the space left between this box's bottom and its parent's
                // bottom, both in root pixels, converted to dp and then reduced by 45dp. For
                // example, a parent bottom of 1000px, a box bottom of 600px and a density of 2
                // give 200dp - 45dp = 155dp. With no parent coordinates, parentBottom is 0 and the
                // result goes negative; the menu modifier then applies no cap, because it uses
                // only values above 0dp.
                dropdownHeight.value =
                    with(density) { (parentBottom - coordinates.boundsInRoot().bottom).toDp() } - 45.dp
            },
    ) {
        // The visible field is 40dp tall. Its outline switches to the highlight colour while the
        // menu is open.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    width = 1.dp,
                    // 没点开状态
                    if (isPrinterExpanded.value) AppColors.highlight() else AppColors.border(),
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
                // The printer icon appears only when a printer is selected, even if that printer
                // has no identifier.
                if (viewModel.starPrinter.value != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }

                // The label needs a non-null identifier. A selected printer whose identifier is
                // null still shows the common select text. The icon and primary text colour still
                // follow starPrinter alone.
                val selectedPrinterText =
                    if (viewModel.starPrinter.value?.connectionSettings?.identifier != null) {
                        "${viewModel.starPrinter.value?.connectionSettings?.interfaceType}:${viewModel.starPrinter.value?.connectionSettings?.identifier}"
                    } else {
                        stringResource(R.string.common_select)
                    }
                // The fixed 263dp width keeps the arrow in the same place whatever the label
                // length. The hint colour marks the state where nothing is selected.
                Text(
                    text = selectedPrinterText,
                    modifier = Modifier.width(263.dp),
                    style = if (viewModel.starPrinter.value != null) {
                        AppTypography.body().copy(color = AppColors.textPrimary())
                    } else {
                        AppTypography.body().copy(color = AppColors.textHint())
                    }
                )
            }
            // The arrow points up in the highlight style while the menu is open and down
            // otherwise.
            Image(
                painter = painterResource(
                    if (isPrinterExpanded.value) {
                        R.drawable.ic_arrow_up_blue
                    } else {
                        R.drawable.ic_arrow_down_black
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        // select printer
        CommonDropdownMenu(
            isPrinterExpanded.value,
            { isPrinterExpanded.value = false },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .exposedDropdownSize()
                    .then(
                        if (dropdownHeight.value > 0.dp)
                            Modifier.heightIn(max = dropdownHeight.value)
                        else Modifier
                    ),
            iconRes = R.drawable.ic_drop_down_arrow_printer
        ) {
            // An empty list still shows one 170dp row with no content and a no-op click. The menu
            // therefore opens to a blank area and stays open until it is dismissed.
            if (viewModel.starPrinters.isEmpty()) {
                DropdownMenuItem(
                    onClick = { },
                    modifier = Modifier.height(170.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    //  Unable to scan
                }
            } else {
                // Clicking a row stores that printer before closing the menu, so the field
                // recomposes with the new selection. The row highlight and the check mark compare
                // printers with ==, so the printer type's equals decides which rows count as
                // selected.
                viewModel.starPrinters.forEachIndexed { index, printer ->
                    DropdownMenuItem(
                        modifier = Modifier.height(40.dp).exposedDropdownSize(),
                        onClick = {
                            viewModel.starPrinter.value = printer
                            isPrinterExpanded.value = false
                        },
                        contentPadding = PaddingValues(horizontal = 12.dp),
                    ) {
                        // The Box layers two children: the content Row is centred vertically, and
                        // the divider is pinned to the bottom edge of the same 40dp row.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(
                                        8.dp
                                    ),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    Text(
                                        text = "${printer.connectionSettings.interfaceType}:${printer.connectionSettings.identifier}",
                                        style = AppTypography.body().copy(
                                            color = if (viewModel.starPrinter.value == printer)
                                                AppColors.highlight()
                                            else
                                                AppColors.textPrimary()
                                        )
                                    )
                                }
                                // A check mark tinted with the highlight colour appears only on
                                // the selected row, next to its highlighted label.
                                if (viewModel.starPrinter.value == printer)
                                    Image(
                                        painter = painterResource(R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors.highlight())
                                    )
                            }

                            // The divider is skipped on the last row. With 3 printers, only rows 0
                            // and 1 get one, so no line sits at the bottom of the menu.
                            if (index != viewModel.starPrinters.size - 1) {
                                CommonDivider(
                                    modifier = Modifier
                                        .align(Alignment.BottomCenter),
                                    color = AppColors.border()
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
