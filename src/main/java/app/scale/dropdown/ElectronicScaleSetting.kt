/*
 * Builds the electronic scale settings screen in Compose: a scrolling form of toggles and
 * dropdowns, with a save-and-connect button fixed below it. Every composable here gets
 * ElectronicScaleSettingViewModel through viewModel(). Under the same ViewModelStoreOwner that
 * returns one shared instance, so the toggles, dropdown indices and device list all read and write
 * the same state. Each dropdown is a ScaleElectronicSelectView: it shows the current name as its
 * title, lists names by position, and writes the picked index back into the view model's holder.
 * The save button and the disconnected-status tap both call viewModel.save(activity), and the
 * connection label follows ScaleState.connectedState.
 */
package app.scale.dropdown

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.scale.ScaleState
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModel
import tablet.hoxxes.ps.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu
import ui.common.switchButton

/**
 * Shows the scale's connection status, and is only placed in the form when the view model reports
 * a non-empty USB port. The right-hand label and the refresh icon switch on the collected
 * connected flag. Tapping that group while disconnected runs save again, so it acts as a reconnect
 * control, while a tap when connected does nothing.
 */
@Composable
fun ElectronicScaleContentStatus(activity: Activity) {
    // When both share a ViewModelStoreOwner, this resolves to the same view model instance as the
    // page, so save here uses the settings currently chosen in the form.
    val viewModel: ElectronicScaleSettingViewModel = viewModel()
    // collectAsState with no initial value reads a StateFlow's current value and recomposes this
    // row whenever the connection flag changes.
    val connected = ScaleState.connectedState.collectAsState().value
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.order_status),
            modifier = Modifier.width(216.dp),
            style = AppTypography.label().copy(color = AppColors.labelText()),
        )
        // The weighted spacer pushes the status group to the far right, after the fixed 216 dp
        // label.
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier
                .height(40.dp)
                .clickableNoIndication {
                    if (!connected) {
                        viewModel.save(activity)
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(if (connected) R.string.printer_connected else R.string.printer_disconnected),
                style = AppTypography.label().copy(if (connected) AppColors.connectedText() else AppColors.disconnectedText()),
            )
            // The refresh icon only appears while disconnected, which is the only case in which
            // tapping the group does anything.
            if (!connected) {
                Image(
                    painter = painterResource(R.drawable.ic_disconnected_refrech),
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * Hosts the whole page: an outer padded background box, a white card, a scrollable 580 dp column
 * of settings, and the save button underneath it.
 */
@Composable
fun ElectronicScaleSetting(activity: Activity) {
    val viewModel: ElectronicScaleSettingViewModel = viewModel()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground())
            .padding(12.dp)
            .clickableNoIndication { },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the scrolling column only the height left over after the button, so
            // the button stays on screen however long the form grows, and verticalScroll gets the
            // bounded height it needs to scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .width(580.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.scale_electronic_scale),
                    style = AppTypography.title().copy(color = AppColors.primaryText()),
                )
                Spacer(Modifier.size(16.dp))
                ElectronicScaleSwitch()
                CommonDivider(Modifier.padding(vertical = 16.dp), AppColors.divider())
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.scale_electronic_scale_type),
                            modifier = Modifier.width(216.dp),
                            style = AppTypography.label().copy(color = AppColors.labelText()),
                        )
                        // enabled needs both a non-negative index and a non-empty list, so an
                        // index of -1 or an empty model list greys the title. Inside the dropdown
                        // this flag only picks the title colour.
                        ScaleElectronicSelectView(
                            title = viewModel.selectedScaleModelName(),
                            enabled = viewModel.getScaleModelIndex().value >= 0 && viewModel.getScaleModels().isNotEmpty(),
                            selectedIndex = viewModel.getScaleModelIndex().value,
                            values = viewModel.getScaleModels().map { viewModel.scaleModelName(it) },
                            onSelect = { viewModel.getScaleModelIndex().value = it },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.scale_connection_method),
                            modifier = Modifier.width(216.dp),
                            style = AppTypography.label().copy(color = AppColors.labelText()),
                        )
                        // Follows the same pattern as the model row, over the connection methods,
                        // and stores the picked position in the connect-method index holder.
                        ScaleElectronicSelectView(
                            title = viewModel.selectedConnectMethodName(),
                            enabled = viewModel.getConnectMethodIndex().value >= 0 && viewModel.getConnectMethods().isNotEmpty(),
                            selectedIndex = viewModel.getConnectMethodIndex().value,
                            values = viewModel.getConnectMethods().map { viewModel.connectMethodName(it) },
                            onSelect = { viewModel.getConnectMethodIndex().value = it },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.scale_connected_electronic_scale),
                            modifier = Modifier.width(216.dp),
                            style = AppTypography.label().copy(color = AppColors.labelText()),
                        )
                        // Unlike the other dropdowns, this one uses the device list directly as
                        // display strings and refreshes it on demand. onExpandedChange fires with
                        // true each time the menu opens, which asks the view model to load the
                        // devices again for this activity.
                        ScaleElectronicSelectView(
                            title = viewModel.selectedDeviceName(),
                            enabled = viewModel.getDeviceIndex().value >= 0 && viewModel.getDeviceList().isNotEmpty(),
                            selectedIndex = viewModel.getDeviceIndex().value,
                            values = viewModel.getDeviceList(),
                            onExpandedChange = { if (it) viewModel.loadDevices(activity) },
                            onSelect = { viewModel.getDeviceIndex().value = it },
                        )
                    }
                    // The status row only appears once a USB port string is set; an empty string
                    // hides it.
                    if (viewModel.getUsbPort().value.isNotEmpty()) {
                        ElectronicScaleContentStatus(activity)
                    }
                }
                CommonDivider(Modifier.padding(vertical = 16.dp), AppColors.divider())
                ElectronicScaleUnitSwitch()
                // The weighing unit row is only composed while unit conversion is switched on.
                // Switching it off removes the row, but nothing here resets the stored unit index.
                if (viewModel.getUnitConversion().value) {
                    Spacer(Modifier.size(16.dp))
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.scale_electronic_scale_weighing_unit),
                            modifier = Modifier.width(216.dp),
                            style = AppTypography.label().copy(color = AppColors.labelText()),
                        )
                        // Unit entries are converted for display through ScaleState.toDisplayUnit,
                        // while the selection is still stored as a position in getWeightUnits().
                        ScaleElectronicSelectView(
                            title = viewModel.selectedWeightUnitName(),
                            enabled = viewModel.getWeightUnitIndex().value >= 0 && viewModel.getWeightUnits().isNotEmpty(),
                            selectedIndex = viewModel.getWeightUnitIndex().value,
                            values = viewModel.getWeightUnits().map { ScaleState.toDisplayUnit(it) },
                            onSelect = { viewModel.getWeightUnitIndex().value = it },
                        )
                    }
                }
                CommonDivider(Modifier.padding(vertical = 16.dp), AppColors.divider())
            }
            // The button sits outside the scrolling column, so it is always visible. It makes the
            // same save(activity) call that the status row uses to reconnect.
            ActionButton(
                Modifier.width(580.dp),
                Modifier.padding(horizontal = 12.dp),
                stringResource(R.string.scale_save_and_connect),
            ) {
                viewModel.save(activity)
            }
        }
    }
}

/**
 * Toggle row for showing the weighing module, bound to the view model's enabled state. The
 * trailing callback given to switchButton is empty here.
 */
@Composable
fun ElectronicScaleSwitch() {
    val viewModel: ElectronicScaleSettingViewModel = viewModel()
    // spacedBy(100.dp) keeps at least 100 dp between the weighted text column and the switch.
    Row(
        horizontalArrangement = Arrangement.spacedBy(100.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = stringResource(R.string.scale_show_weighing_module), style = AppTypography.label().copy(color = AppColors.labelText()))
            Text(text = stringResource(R.string.scale_will_display_weighing_module), style = AppTypography.caption().copy(color = AppColors.secondaryText()))
        }
        switchButton(viewModel.getEnabled()) { }
    }
}

/**
 * Uses the same layout as ElectronicScaleSwitch, but is bound to the unit conversion flag that
 * ElectronicScaleSetting reads to decide whether the weighing unit row appears.
 */
@Composable
fun ElectronicScaleUnitSwitch() {
    val viewModel: ElectronicScaleSettingViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.spacedBy(100.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = stringResource(R.string.scale_weighing_unit_conversion), style = AppTypography.label().copy(color = AppColors.labelText()))
            Text(text = stringResource(R.string.scale_conversion_rules_tips), style = AppTypography.caption().copy(color = AppColors.secondaryText()))
        }
        switchButton(viewModel.getUnitConversion()) { }
    }
}

/**
 * A reusable anchored dropdown: a bordered 40 dp field showing the title and an arrow, with a menu
 * sized to the field that lists values by position. selectedIndex only highlights the matching
 * item, so -1 or any out-of-range value highlights none, and enabled only changes the title
 * colour.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ScaleElectronicSelectView(
    title: String,
    enabled: Boolean,
    selectedIndex: Int,
    values: List<String>,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    onSelect: (Int) -> Unit,
) {
    // The expanded state is remembered per call site, so each dropdown on the page opens and
    // closes on its own.
    val expanded = remember { mutableStateOf(false) }
    // A tap on the field toggles expanded and then reports the new value, so the caller gets true
    // on opening and false on closing with another tap. Dismissing the menu or picking an item
    // sets expanded to false without calling the caller's onExpandedChange.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
            onExpandedChange?.invoke(expanded.value)
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The border and the arrow both follow expanded: an accent border with the up arrow while
        // open, and a divider border with the down arrow while closed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .border(1.dp, if (expanded.value) AppColors.accent() else AppColors.divider(), AppShapes.small())
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = AppTypography.body().copy(if (enabled) AppColors.primaryText() else AppColors.disabledText()),
            )
            Spacer(Modifier.size(8.dp))
            Image(
                painter = painterResource(if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }
        // exposedDropdownSize makes the menu the same width as the anchor field above it.
        CommonDropdownMenu(
            expanded.value,
            { expanded.value = false },
            Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
            R.drawable.ic_drop_down_arrow_printer,
        ) {
            // Items report their list position, so values must keep the same order as the list the
            // caller indexes into; for example, picking the third entry calls onSelect(2).
            // onSelect runs first, and then the menu closes.
            values.forEachIndexed { index, text ->
                DropdownMenuItem(
                    onClick = {
                        onSelect(index)
                        expanded.value = false
                    },
                ) {
                    // Each position is compared with selectedIndex, so with selectedIndex 1 only
                    // the second entry is drawn in the accent colour and the rest use the primary
                    // text colour.
                    Text(
                        text = text,
                        color = if (index == selectedIndex) AppColors.accent() else AppColors.primaryText(),
                        style = AppTypography.body(),
                    )
                }
            }
        }
    }
}
