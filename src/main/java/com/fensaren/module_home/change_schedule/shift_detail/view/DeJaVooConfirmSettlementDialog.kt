/*
 * Builds the dialog that confirms ending a batch settlement, reading its total and its device list
 * from a ShiftViewModel. It has a header with a close button, a row showing the selected total,
 * column headings with a select-all checkbox, the device list, and a footer with the settle
 * button. The checkbox changes each device's isCheck state and then asks the view model to
 * recompute the total. The settle button reads that same total to decide whether it is enabled.
 * Closing and settling are both passed back to the caller through the two callbacks.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.format.MoneyFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog

@Composable
fun DeJaVooConfirmSettlementDialog(
    onDismissRequest: () -> Unit,
    onSettleClicked: () -> Unit,
) {
    // viewModel() returns the ShiftViewModel held by the nearest ViewModelStoreOwner and creates
    // it only on the first call. Other viewModel() calls for this type under the same owner get
    // this same instance.
    val shiftViewModel: ShiftViewModel = viewModel()
    // visible is fixed to true, so the caller shows or hides the dialog by including or leaving out
    // this composable. usePlatformDefaultWidth = false lets the fixed 728.dp width apply instead
    // of the platform's default dialog width.
    commonDialog(
        visible = true,
        width = 728.dp,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        onDismissRequest = onDismissRequest,
    ) {
        // Stacks the header, summary, column headings, device list and footer. Its 12.dp rounded
        // background matches the header's top corners and the footer's bottom corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.dialogBackground(), shape = RoundedCornerShape(12.dp))
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.headerBackground(),
                        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.end_batch_settlement),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                // The close icon calls the same onDismissRequest the dialog uses for outside
                // dismissal, so the caller handles both the same way.
                IconButton(onClick = onDismissRequest) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = Color.White
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.dialogBackground())
                    .padding(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.payment_select_devices),
                    style = AppTypography.subtitle().copy(color = Color.White)
                )
                // The total shown here is shiftViewModel.amount, formatted as currency. The same
                // value decides below whether the settle button is enabled.
                Text(
                    text = "${stringResource(R.string.common_total)}: ${MoneyFormatter.formatCurrency(shiftViewModel.amount)}",
                    style = AppTypography.body().copy(color = AppColors.accent())
                )
            }
            // The order of the modifiers matters. The first 20.dp horizontal padding insets the
            // header stripe from the dialog edges, and the padding after background pads the text
            // inside the stripe.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(AppColors.headerBackground())
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The list is rebuilt on every recomposition. It keeps only devices whose
                // isConnect is exactly true, so false or null values are left out.
                val payDevice = ArrayList<PayDeviceListItemModel>()
                shiftViewModel.payDeviceList.forEach { item ->
                    if (item.isConnect == true) payDevice.add(item)
                }
                // Checked when no connected device exists or every connected device is selected
                val checked = payDevice.isEmpty() || payDevice.all { it.isCheck.value }
                // With weights 1.5, 1, 1 and 1, the device column takes 1.5 / 4.5 of the row
                // width, which is one third. Each of the other three columns takes two ninths.
                Row(
                    modifier = Modifier.weight(1.5f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The new value passed to onCheckedChange is ignored, and the branch is chosen
                    // from checked. Example: three devices, two connected, only one of those
                    // checked. Then checked is false, and a tap sets both connected devices to
                    // true. The next tap clears isCheck on all three devices, including the
                    // disconnected one. With no connected devices, checked stays true after a tap
                    // even though every device is cleared.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = {
                            if (!checked) {
                                payDevice.forEach { item ->
                                    item.isCheck.value = true
                                }
                            } else {
                                shiftViewModel.payDeviceList.forEach { item ->
                                    item.isCheck.value = false
                                }
                            }
                            shiftViewModel.recalculateSelectedTotal()
                        },
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = AppColors2.primary(),
                            uncheckedColor = AppColors.accent()
                        )
                    )
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(R.string.payment_devices),
                        style = AppTypography.label().copy(color = Color.White)
                    )
                }
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.payment_status),
                    style = AppTypography.label().copy(color = Color.White)
                )
                Text(
                    text = stringResource(R.string.payment_transactions),
                    style = AppTypography.label().copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = stringResource(R.string.payment_amount),
                    style = AppTypography.label().copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )
            }
            // Placed between the column headings and the footer, so it appears as the body of the
            // table.
            DeviceListWidget()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.footerBackground(),
                        shape = RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart // 控制内容对其方式
            ) {
                // The button is enabled only while amount is above zero, so a zero or negative
                // total disables it. Its click only calls onSettleClicked and does not close the
                // dialog itself.
                Button(
                    onClick = onSettleClicked,
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .align(Alignment.CenterEnd),
                    enabled = shiftViewModel.amount > 0,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppColors2.primary(),
                        disabledBackgroundColor = AppColors.disabledButton(),
                    )
                ) {
                    // SettleButtonText(shiftViewModel) returns a function that is called here with
                    // the Button content's RowScope receiver.
                    SettleButtonText(shiftViewModel)(this)
                }
            }
        }
    }
}
