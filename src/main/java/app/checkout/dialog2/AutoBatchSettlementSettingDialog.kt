/*
 * Shows a fixed-width dialog where the user switches automatic batch settlement on or off and,
 * when it is on, picks a time from auto_time_list. Starting values are read once from
 * ShiftViewModel's autoBatchSettlementSettingState and then held in local Compose state. Edits
 * stay local until Save, which passes a new AutoBatchSettlementSettingModel to onConfirm. The time
 * picker is SettingTimeSelectView, a stateless-value dropdown: it keeps only its own open/closed
 * flag and reports picks by index, so the dialog maps the index back to a string.
 */
package app.checkout.dialog2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.auto_time_list
import com.fensaren.module_checkout.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.common.CommonDropdownMenu
import ui.common.PrimaryActionButton
import ui.common.switchButton

import ext.orFalse
/**
 * Cancel only calls onDismissRequest, and Save only calls onConfirm. Neither closes the dialog
 * itself, so the caller decides when to stop showing it.
 */
@Composable
fun AutoBatchSettlementSettingDialog(
    onConfirm: (AutoBatchSettlementSettingModel) -> Unit,
    onDismissRequest: () -> Unit,
) {
    val shiftViewModel: ShiftViewModel = viewModel()

    // remember has no keys, so the view model value is read on the first composition only. Later
    // changes to autoBatchSettlementSettingState do not reset the switch while the dialog stays
    // shown. A null state or null enable goes through orFalse.
    val autoBatchSettlementEnable = remember {
        mutableStateOf(shiftViewModel.autoBatchSettlementSettingState.value?.enable.orFalse())
    }
    // Falls back to "00:00" when there is no saved setting or its time is null.
    var time by remember {
        mutableStateOf(shiftViewModel.autoBatchSettlementSettingState.value?.time ?: "00:00")
    }
    // This is recomputed on every recomposition, so it follows each new pick. If time is not in
    // auto_time_list, indexOf gives -1 and no menu row is marked as selected.
    val timeSelectIndex = auto_time_list.indexOf(time)

    // usePlatformDefaultWidth = false drops the platform's default dialog width, so the 400.dp
    // width below takes effect.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .width(400.dp)
                .background(
                    Color.White,
                    AppShapes.dialogShape()
                ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.settlement_auto_settlement),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.textPrimary(),
                    ),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.settlement_auto_settlement),
                        modifier = Modifier.weight(1f),
                        style = AppTypography.labelStyle().copy(
                            color = AppColors2.textPrimary(),
                        )
                    )
                    // The MutableState object itself is passed here, not its value. That is why
                    // this state is not read through a by delegate, unlike time.
                    switchButton(autoBatchSettlementEnable)
                }
                // Hiding the time row does not clear time. Save still sends the last picked time
                // when the switch is off.
                if (autoBatchSettlementEnable.value) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.settlement_auto_settlement_time),
                            modifier = Modifier.weight(1f),
                            style = AppTypography.labelStyle().copy(
                                color = AppColors2.textPrimary(),
                            )
                        )
                        // With the "00:00" fallback, hasValue is true, so the hint colour only
                        // shows for an empty saved time. An index from the menu is turned back
                        // into its string, e.g. index 2 stores auto_time_list[2].
                        SettingTimeSelectView(
                            time,
                            time.isNotEmpty(),
                            timeSelectIndex,
                            auto_time_list,
                            onSelect = { time = auto_time_list[it] },
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    ActionButton(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.common_cancel),
                        onClick = onDismissRequest,
                    )
                    // The model is built from the current local state at click time, so it holds
                    // whatever the switch and picker show then.
                    PrimaryActionButton(
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.common_save),
                        onClick = {
                            onConfirm(AutoBatchSettlementSettingModel(autoBatchSettlementEnable.value, time))
                        },
                    )
                }
            }
        }
    }
}

/**
 * Renders a 100.dp select box with a dropdown of values. The selected index and the title text are
 * owned by the caller. Only the open/closed flag lives here, and onSelect reports the tapped index
 * without changing title.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SettingTimeSelectView(
    title: String,
    hasValue: Boolean,
    selectedIndex: Int,
    values: List<String>,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    onSelect: (Int) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // The boolean given by ExposedDropdownMenuBox is ignored and the flag is simply flipped, then
    // the new value goes to the optional onExpandedChange. For example, a closed box that is
    // tapped becomes expanded and the callback receives true.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded; onExpandedChange?.invoke(expanded) },
    ) {
        // The border and arrow icon both switch to the accent style while expanded, so the box
        // shows that it is open.
        Row(
            modifier = Modifier
                .width(100.dp)
                .height(40.dp)
                .border(
                    width = 1.dp,
                    color = if (expanded) AppColors2.accent() else AppColors2.border(),
                    shape = AppShapes.selectBoxShape(),
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets a long title take the spare width, leaving the spacer and arrow at
            // their fixed sizes.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = AppTypography.optionStyle().copy(
                    color = if (hasValue) AppColors2.textPrimary() else AppColors2.textHint(),
                ),
            )
            Spacer(modifier = Modifier.size(8.dp))
            Image(
                painter = painterResource(
                    if (expanded) R.drawable.ic_arrow_up_blue
                    else R.drawable.ic_arrow_down_black
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }

        Spacer(modifier = Modifier)

        // Closing by dismiss, like closing by an item click below, sets expanded directly and does
        // not call onExpandedChange. The caller is only told about toggles made through the box.
        // The list is capped at 200.dp high, so longer lists scroll.
        CommonDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(100.dp)
                .heightIn(max = 200.dp),
        ) {
            // exposedDropdownSize ties each row's width to the anchor box. On click, the menu
            // closes first and then the index is reported.
            values.forEachIndexed { index, item ->
                DropdownMenuItem(
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    onClick = {
                        expanded = false
                        onSelect(index)
                    },
                ) {
                    Box(
                        modifier = Modifier.width(100.dp),
                    ) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .width(100.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = item,
                                style = AppTypography.optionStyle().copy(
                                    color = if (index == selectedIndex) AppColors2.accent() else AppColors2.textPrimary(),
                                ),
                            )
                            // Only the row whose index equals selectedIndex gets the tinted check
                            // mark and accent text. A selectedIndex of -1 marks no row.
                            if (index == selectedIndex) {
                                Image(
                                    painter = painterResource(R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp),
                                    colorFilter = ColorFilter.tint(AppColors2.accent())
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
