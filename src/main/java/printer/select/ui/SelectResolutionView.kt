/*
 * Shows a dropdown for picking one string from the options held by SettingDetailViewModel. The
 * anchor row shows the current value of model.resolution, and the menu lists
 * model.resolutionOptions. Clicking an option writes that string back into model.resolution and
 * closes the menu. The open or closed state stays local to this composable, while the selected
 * value lives in the view model.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel

/**
 * The opt-in is needed because ExposedDropdownMenuBox and exposedDropdownSize are experimental
 * Material APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun SelectResolutionView() {

    // The remember call keeps the open flag across recompositions, and the menu starts closed; the
    // flag resets when the view leaves the composition.
    val expanded = remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under the same owner see the same selection.
    val model: SettingDetailViewModel = viewModel()

    // Every tap on the anchor flips the flag, so one tap opens the menu and the next closes it.
    ExposedDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        expanded = expanded.value,
        onExpandedChange = { expanded.value = !expanded.value },
    ) {
        // This is the anchor field; its border switches to the primary colour while the menu is
        // open, to tie it visually to the open menu.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    width = 1.dp,
                    shape = AppShapes.rounded(),
                    color = if (expanded.value) AppColors2.primary() else AppColors2.divider()
                )
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The printer icon appears only once a value is set; with an empty string, the row
                // shows just blank text and the arrow.
                if (model.resolution.value.isNotEmpty()) {
                    Image(
                        painter = painterResource(R.drawable.ic_black_printer),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                // The text is given a fixed width, so long values wrap inside it instead of sizing
                // the row to their length.
                Text(
                    text = model.resolution.value,
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    ),
                    modifier = Modifier.width(263.dp)
                )
            }
            // The arrow points up in blue while open and down in black while closed, following the
            // same flag as the border.
            Image(
                painter = painterResource(if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

        // exposedDropdownSize makes the menu as wide as the anchor. Dismissing by tapping outside
        // only closes the menu and leaves the selection unchanged. If the list has no options, the
        // menu opens empty.
        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize()
        ) {
            // Selection is stored as the option string itself, not its index, so two equal strings
            // in the list would both show as selected.
            model.resolutionOptions.forEachIndexed { index, data ->
                DropdownMenuItem(
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    onClick = {
                        model.resolution.value = data
                        expanded.value = false
                    }
                ) {
                    // A Box is used so the divider can be drawn at the bottom edge, layered over
                    // the row instead of taking space beside it.
                    Box(
                        Modifier.fillMaxSize()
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
                                Text(
                                    text = data,
                                    style = AppTypography.body().copy(
                                        color = if (model.resolution.value == data) AppColors2.primary() else AppColors2.textPrimary()
                                    )
                                )
                            }
                            // Only the entry equal to the current value gets the tinted check mark
                            // and the primary text colour, which marks it as selected inside the
                            // open menu.
                            if (model.resolution.value == data) {
                                Image(
                                    painter = painterResource(R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    colorFilter = ColorFilter.tint(AppColors2.primary())
                                )
                            }
                        }
                        // no divider after the last entry
                        if (index != model.resolutionOptions.size - 1) {
                            // With three options, size minus one is 2, so indexes 0 and 1 get a
                            // divider and index 2 does not.
                            CommonDivider(
                                modifier = Modifier.align(Alignment.BottomCenter),
                                color = AppColors2.divider()
                            )
                        }
                    }
                }
            }
        }
    }
}
