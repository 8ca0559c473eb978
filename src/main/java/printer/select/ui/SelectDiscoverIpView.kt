/*
 * Shows a full-width dropdown of the entries in the shared SettingDetailViewModel's printerNames,
 * anchored under IpInputView. The remembered expanded flag is the one value both IpInputView and
 * the menu use. Dismissing the menu or choosing an entry sets the flag to false. Choosing an entry
 * passes its text to splitSn. The entry that equals snState.value is drawn in the accent color
 * with a check icon. While printerNames is empty, a searching message stands in for the list.
 */
package printer.select.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun SelectDiscoverIpView() {
    // Starts false, so the menu is closed on first composition. remember keeps the same state
    // object across recompositions, so a value written here or by IpInputView survives redraws.
    val expanded = remember { mutableStateOf(false) }

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. Other
    // composables under the same owner therefore read and write the same printerNames and snState.
    val model = viewModel<SettingDetailViewModel>()

    // Because onExpandedChange does nothing, the menu opens or closes only when something writes
    // the expanded state directly. exposedDropdownSize, used below, exists only inside this box's
    // scope.
    ExposedDropdownMenuBox(expanded = expanded.value,
        onExpandedChange = { /* Tapping the box does not toggle the menu */
        },
        modifier = Modifier.fillMaxWidth(),
        content = {

            IpInputView(isExpanded = expanded)

            CommonDropdownMenu(modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }) {
                // While nothing is discovered, a single 170dp placeholder row with a no-op click
                // stands in for the list. It is replaced once printerNames holds entries on a
                // later recomposition.
                if (model.printerNames.isEmpty()) {
                    DropdownMenuItem(
                        contentPadding = PaddingValues(horizontal = 12.dp),
                        modifier = Modifier.height(170.dp),
                        onClick = {}) {
                        Text(
                            text = stringResource(R.string.searching_for_as900_on_your_network),
                            style = AppTypography.body(),
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    // Each entry becomes one 40dp row. The index is kept only to decide whether a
                    // divider is drawn under the row.
                    model.printerNames.forEachIndexed { index, ip ->
                        DropdownMenuItem(
                            contentPadding = PaddingValues(horizontal = 12.dp),
                            modifier = Modifier
                                .height(40.dp)
                                .exposedDropdownSize(),
                            onClick = {
                                // 设 IP
                                model.splitSn(ip)
                                expanded.value = false
                            }) {
                            // The Box stacks two layers in the same 40dp cell: the content row
                            // centered vertically at the start edge, and the divider pinned to the
                            // bottom edge.
                            Box(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                // SpaceBetween pushes the icon-and-text group to the left and the
                                // optional check mark to the right edge.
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
                                            painter = painterResource(id = R.drawable.ic_black_printer),
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp)
                                        )
                                        // The color is chosen by exact string match against
                                        // snState.value. For example, if snState.value is "X" and
                                        // the list is [X, Y], only X gets the accent color and Y
                                        // keeps the default text color.
                                        Text(
                                            text = ip,
                                            style = AppTypography.body().copy(
                                                color = if (model.snState.value == ip) {
                                                    AppColors2.accent()
                                                } else {
                                                    AppColors2.textDefault()
                                                }
                                            )
                                        )
                                    }

                                    // The check mark appears under the same match rule as the
                                    // accent color, so at most entries equal to the current
                                    // snState value show it.
                                    if (model.snState.value == ip) {
                                        Image(
                                            painter = painterResource(R.drawable.ic_selected_printer),
                                            contentDescription = null,
                                            modifier = Modifier.size(22.dp),
                                            colorFilter = ColorFilter.tint(AppColors2.accent())
                                        )
                                    }
                                }

                                // A divider is drawn under every row except the last. With three
                                // entries, indices 0 and 1 get one and index 2 does not, so the
                                // list has no trailing line.
                                if (index != model.printerNames.size - 1) {
                                    CommonDivider(
                                        modifier = Modifier.align(Alignment.BottomCenter),
                                        color = AppColors2.dividerColor()
                                    )
                                }
                            }
                        }
                    }
                }
            }
        })
}
