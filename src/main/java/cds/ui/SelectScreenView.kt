/*
 * Renders a dropdown picker that shows the current display name from CDSDetailViewModel and lets
 * the user choose another entry from the model's display list. One remembered boolean drives the
 * open state, the header border colour, the arrow icon and whether the menu shows. Tapping an item
 * writes its name and its list index back to the view model and closes the menu. Each row then
 * compares its index with the stored index to highlight the chosen entry.
 */
package cds.ui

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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.calrilio.main.cds.CDSDetailViewModel
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * Opt-in is needed because ExposedDropdownMenuBox and exposedDropdownSize are experimental
 * Material APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun SelectScreenView() {
    // The MutableState object itself is remembered across recompositions and starts closed; every
    // open or close goes through its value, never through reassigning the variable.
    var expanded =
        remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the chosen
    // name and index outlive this composable's recompositions.
    val viewModel = viewModel<CDSDetailViewModel>()
    // onExpandedChange ignores the value it is handed and flips the current state, so each tap on
    // the anchor row toggles the menu.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
        },
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
    ) {
        // The anchor row draws a 1dp border that turns primary while open, with 12dp inner padding
        // applied after the border so content sits inside it.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    width = 1.dp,
                    color = if (expanded.value) AppColors2.primary() else AppColors2.border(),
                    shape = AppShapes.medium()
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Inner row spacing only matters if more items join the name; today it holds a single
            // Text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header reads getDeviceName(), which an item click sets, so it shows the
                // latest pick; its width is fixed at 263dp instead of filling the row.
                Text(
                    text = viewModel.getDeviceName(),
                    modifier = Modifier
                        .width(263.dp),
                    style = AppTypography.body()
                        .copy(color = AppColors2.text()),
                )
            }
            // Arrow points up in blue while open and down in black while closed, following the
            // same expanded flag as the border.
            Image(
                painter = painterResource(
                    if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }

        // DropdownMenu
        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
            iconRes = R.drawable.ic_drop_down_arrow_printer,
        ) {
            // MenuItem
            viewModel.getDisplays().forEachIndexed { index, item ->
                DropdownMenuItem(
                    onClick = {
                        viewModel.setDeviceName(item.name)
                        viewModel.setSelectDisplayIndex(index)
                        expanded.value = false
                    },
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                    // A Box lets the divider align to the bottom edge independently of the row,
                    // which is centred at the start.
                    Box(
                        modifier = Modifier.fillMaxSize()
                    ) {

                        // SpaceBetween pushes the name to the left edge and the selection icon,
                        // when present, to the right edge.
                        Row(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // Text
                            Text(
                                text = item.name,
                                style = AppTypography.body().copy(
                                    color = if (viewModel.getSelectDisplayIndex() == index) AppColors2.primary() else AppColors2.text()
                                )
                            )

                            // SelectedIcon
                            if (viewModel.getSelectDisplayIndex() == index) {
                                // Shown only on the row whose index equals
                                // getSelectDisplayIndex(), tinted primary to match that row's text
                                // colour.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    colorFilter = ColorFilter.tint(AppColors2.primary())
                                )
                            }
                        }

                        // divider
                        if (index != viewModel.getDisplays().size - 1) {
                            // The divider is skipped for the last entry only: with three displays,
                            // indices 0 and 1 get one and index 2 does not.
                            CommonDivider(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter),
                                color = AppColors2.border()
                            )
                        }
                    }
                }
            }
        }
    }
}
