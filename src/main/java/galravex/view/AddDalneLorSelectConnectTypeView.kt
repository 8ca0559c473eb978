/*
 * Renders a dropdown field for choosing a printer connection type, bound to an
 * AddDalneLorViewModel taken from the composition. The closed field shows the view model's current
 * printerType, or a generic select prompt when that value is empty. The popup lists every entry of
 * viewModel.connectTypes. Picking an entry closes the popup and passes that entry to
 * onConnectTypeChanged, so the field text and selection marks are redrawn from printerType in the
 * view model. Only the open/closed flag is kept locally.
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
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel

import label.PrinterTypeLabels
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDropdownMenu

/**
 * The opt-in is required because ExposedDropdownMenuBox and exposedDropdownSize are marked
 * experimental in Compose Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun AddDalneLorSelectConnectTypeView() {
    // The open flag lives only in this composition through remember. It starts closed and is not
    // saved across configuration changes, because it does not use rememberSaveable.
    val expanded = remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so any other
    // composable under that owner that asks for this type reads the same printerType and
    // connectTypes.
    val viewModel: AddDalneLorViewModel = viewModel()

    //构建下拉框
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = !expanded.value },
        modifier = Modifier.fillMaxWidth()
    ) {
        // This row is the anchor that ExposedDropdownMenuBox makes clickable. A tap flips expanded
        // through onExpandedChange, and the border switches to the highlight colour while the menu
        // is open.
        Row(
            Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    1.dp,
                    color = if (expanded.value) AppColors.highlight() else AppColors.border(),
                    shape = AppShapes.rounded()
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //此时显示选中的内容
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The printer icon appears only once printerType is non-empty. Before any choice,
                // the row holds just the placeholder text.
                if (viewModel.printerType.value.isNotEmpty()) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // The condition is a double negative. An empty printerType shows the common_select
                // string, and any other value is mapped to its label through
                // PrinterTypeLabels.displayName.
                Text(
                    text = if (!viewModel.printerType.value.isNotEmpty()) stringResource(R.string.common_select) else PrinterTypeLabels.displayName(
                        viewModel.printerType.value
                    ),
                    style = AppTypography.body().copy(color = AppColors.textPrimary()), modifier = Modifier.width(
                        263.dp
                    )
                )
            }
            // The arrow uses the same open flag as the border: a blue up arrow while open and a
            // black down arrow while closed.
            Image(
                painter = painterResource(if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
        // Dismissing the popup only clears the open flag and leaves printerType untouched.
        // exposedDropdownSize matches the popup's width to the anchor row.
        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            iconRes = R.drawable.ic_drop_down_arrow_printer,
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
        ) {
            //构建下拉选项
            viewModel.connectTypes.forEach {
                // A click first closes the menu, then hands the entry unchanged to
                // onConnectTypeChanged. Both the highlight and the check mark below compare
                // printerType with this same entry, so they move only if that call changes
                // printerType.
                DropdownMenuItem(
                    onClick = {
                        expanded.value = false
                        viewModel.onConnectTypeChanged(it)
                    }, modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .fillMaxWidth(),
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
                                // The label colour marks the current choice. For example, with
                                // three connect types and printerType equal to the second, only
                                // the second row gets highlight-coloured text. With an empty
                                // printerType, no row is highlighted unless an entry is itself
                                // empty.
                                Text(
                                    text = PrinterTypeLabels.displayName(it),
                                    style = AppTypography.body()
                                        .copy(color = if (viewModel.printerType.value == it) AppColors.highlight() else AppColors.textPrimary())
                                )
                            }
                            // The trailing check mark uses the same equality test as the label
                            // colour, so it appears on the same row. It is drawn at 22dp, larger
                            // than the 16dp row icons, and tinted with the highlight colour.
                            if (viewModel.printerType.value == it) {
                                Image(
                                    painter = painterResource(R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(
                                        AppColors.highlight()
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
