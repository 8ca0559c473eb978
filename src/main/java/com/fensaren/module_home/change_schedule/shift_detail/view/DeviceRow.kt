/*
 * Draws one row of the shift detail device table: a selection checkbox with the device name, a
 * connection status badge, the transaction count and the amount. Tapping anywhere on the row
 * toggles selection. The new value goes to the caller's isChecked state and to the matching entry
 * of the view model's payDeviceList, and then the model recalculates the selected total.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * deviceIndex is expected to point into model.payDeviceList; if it is out of range, getOrNull
 * yields null, so only isChecked changes, though the total is still recalculated. The default
 * viewModel() resolves the ShiftViewModel of the nearest ViewModelStoreOwner, so rows share the
 * screen's instance.
 */
@Composable
fun DeviceRow(
    deviceName: String,
    isConnected: Boolean,
    transactions: String,
    amount: String,
    deviceIndex: Int,
    isChecked: MutableState<Boolean>,
    model: ShiftViewModel = viewModel(),
) {
    // The order matters: the item's isCheck is written before recalculateSelectedTotal runs, so
    // the total includes this tap. For example, tapping an unchecked row with deviceIndex 2 sets
    // isChecked and payDeviceList[2].isCheck to true, then recomputes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 10.dp
            )
            .toggleable(
                value = isChecked.value,
                onValueChange = { checked ->
                    isChecked.value = checked
                    model.payDeviceList.getOrNull(deviceIndex)?.isCheck?.value = checked
                    model.recalculateSelectedTotal()
                },
                role = Role.Checkbox
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights 1.5, 1, 1 and 1 give this column 1.5 of 4.5 parts, one third of the width, and
        // each other column two ninths.
        Row(
            modifier = Modifier.weight(1.5f),
            verticalAlignment = Alignment.CenterVertically
        ){
            // The fixed 24dp box keeps names aligned whether or not a checkbox is drawn.
            Box(modifier = Modifier.size(24.dp)) {
                if (isConnected) {
                    // Because onCheckedChange is null, this checkbox only shows state and taps go
                    // to the row's toggleable.
                    Checkbox(
                        checked = isChecked.value,
                        onCheckedChange = null,  // controlled by parent
                        modifier = Modifier.fillMaxSize(),
                        colors = androidx.compose.material.CheckboxDefaults.colors(
                            checkedColor = AppColors2.checkedColor,
                            uncheckedColor = AppColors.uncheckedColor
                        )
                    )
                }
            }

            Text(
                text = deviceName,
                modifier = Modifier.padding(start = 10.dp),
                style = AppTypography.body.copy(color = AppColors.textPrimary)
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            // Both the badge label and its background colour follow isConnected.
            Text(
                text = stringResource(
                    if (isConnected) R.string.payment_connected else R.string.payment_disconnected
                ),
                modifier = Modifier
                    .background(
                        color = if (isConnected) AppColors.connectedBackground
                        else AppColors.disconnectedBackground,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(
                        horizontal = 12.dp,
                        vertical = 4.dp
                    ),
                style = AppTypography.label.copy(color = Color.White)
            )
        }
        // Shown exactly as passed in, with no formatting here.
        Text(
            text = transactions,
            modifier = Modifier.weight(1f),
            style = AppTypography.body.copy(color = AppColors.textPrimary)
        )
        // Also shown unformatted, as the caller's string.
        Text(
            text = amount,
            modifier = Modifier.weight(1f),
            style = AppTypography.body.copy(color = AppColors.textPrimary)
        )
    }
}
