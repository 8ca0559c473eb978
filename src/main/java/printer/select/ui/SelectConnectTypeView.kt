/*
 * Shows a dropdown field for picking a printer connection type, backed by the shared
 * SettingDetailViewModel. A remembered expanded flag opens and closes the menu, and it also drives
 * the border colour and the arrow icon. The field reads viewModel.connectType on each
 * recomposition and shows either its display name or a placeholder. The menu lists
 * viewModel.connectTypeOptions, and a click closes the menu before it hands the chosen value to
 * onConnectTypeChanged, which then updates the field and the check mark.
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import label.PrinterTypeLabels
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDropdownMenu

/**
 * Groups the composable so callers write SelectConnectTypeView.ConnectTypeContent().
 */
object SelectConnectTypeView {

    /**
     * The opt-in is required because ExposedDropdownMenuBox and exposedDropdownSize are
     * experimental Material APIs; without it the file does not compile.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @SuppressLint("MissingPermission")
    @Composable
    fun ConnectTypeContent() {
        // Open or closed is purely local UI state, so it is not kept in the view model and goes
        // back to false whenever this composable leaves the composition.
        val expanded = remember { mutableStateOf(false) }
        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this
        // dropdown reads and writes the same connection type as any other screen part that asks
        // for SettingDetailViewModel in that owner.
        val viewModel = viewModel<SettingDetailViewModel>()

        //联络传送方式
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = { expanded.value = !expanded.value },
            modifier = Modifier.fillMaxWidth()
        ) {
            // The anchor field: its border turns primary while the menu is open, and SpaceBetween
            // pins the arrow icon to the right edge whatever the label length.
            Row(
                modifier = Modifier.padding(top = 4.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .border(
                        1.dp,
                        if (expanded.value) AppColors2.primary() else AppColors2.inactiveBorder(),
                        AppShapes.inputShape()
                    )
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Groups the optional printer icon and the label so they stay 8dp apart and move
                // together.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    //如果已经选中则在text前增加图片icon
                    if (viewModel.connectType.value.isNotEmpty()) {
                        // The printer icon is drawn only when a type is already chosen, so the
                        // empty state shows the placeholder text alone.
                        Image(
                            painter = painterResource(id = R.drawable.ic_black_printer),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    // An empty connectType means nothing is chosen yet, so the placeholder string
                    // is shown instead of a printer type label.
                    val content = if (viewModel.connectType.value.isNotEmpty()) {
                        // Maps the stored value to its label through PrinterTypeLabels, so what is
                        // shown can differ from what the view model stores.
                        PrinterTypeLabels.displayName(viewModel.connectType.value)
                    } else {
                        stringResource(R.string.common_select)
                    }

                    // The label has a fixed 263dp width rather than wrapping its content.
                    Text(
                        text = content,
                        modifier = Modifier.width(263.dp),
                        style = if (viewModel.connectType.value.isNotEmpty()) AppTypography.body()
                            .copy(AppColors2.textSecondary()) else AppTypography.body()
                            .copy(
                                AppColors2.textSecondary()
                            )
                    )
                }
                // The arrow points up while expanded and down while closed, tracking the same flag
                // as the border.
                Image(
                    painter = painterResource(id = if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }

            // exposedDropdownSize makes the menu match the anchor's width, and any outside tap or
            // back press closes it through onDismissRequest.
            CommonDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.fillMaxWidth().exposedDropdownSize(),
                iconRes = R.drawable.ic_drop_down_arrow_printer
            ) {
                // One item per option, in the order the view model supplies; the click closes the
                // menu first and then reports the value, so the field redraws with the new
                // selection.
                viewModel.connectTypeOptions.forEach { s ->
                    DropdownMenuItem(
                        onClick = {
                            expanded.value = false
                            viewModel.onConnectTypeChanged(s)
                        },
                        modifier = Modifier.height(40.dp).exposedDropdownSize(),
                        contentPadding = PaddingValues(horizontal = 12 .dp)
                    ) {
                        // The full-size Box lets the inner Row be aligned to the vertical centre
                        // at the start of the 40dp item.
                        Box(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            Row(
                                modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The option label turns primary only when it equals the current
                                // connectType, matching the check mark below.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_black_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                    Text(
                                        text = PrinterTypeLabels.displayName(s),
                                        style = AppTypography.body().copy(color = if(viewModel.connectType.value == s) AppColors2.primary() else AppColors2.textSecondary())
                                    )
                                }
                                // Selection is tested with ==, so if connectType is "X" then every
                                // option equal to "X" gets the tinted check mark, and none does
                                // while connectType is empty.
                                if (viewModel.connectType.value == s){
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_selected_printer),
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        colorFilter = ColorFilter.tint(AppColors2.primary())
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
