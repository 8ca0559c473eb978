/*
 * Builds a Compose screen for order receipt settings: a scrolling list with one counter row per
 * entry in the view model's orderReceipts, followed by two labelled switch rows. Each counter row
 * edits the MutableState<Int> it is handed in place, so a tap changes the view model's state
 * directly, with no callback. The switch rows show a MutableState<Boolean> from the view model and
 * send new values back through onChange, which writes into that same state. Because every row
 * reads its state's value while composing, any change recomposes the row with the new number or
 * switch position.
 */
package printer.select.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel

import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.switchButton

/**
 * A row showing a name, a decrease icon, the current count and an increase icon. The icons switch
 * to their "unable" drawables at the bounds, so at 0 the decrease icon looks disabled and at 5 the
 * increase icon does. The bounds apply only to taps: a count set elsewhere to 7 shows the disabled
 * increase icon, and decrease still steps it down to 6.
 */
@Composable
fun OrderReceiptSettingItemView(
    name: String,
    count: MutableState<Int>
) {
    Column {
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .height(56.dp)
                .fillMaxWidth()
        ) {
            // weight(1f) gives the label the space left over, which pushes the icons and the
            // number to the end of the row.
            Text(
                text = name,
                style = AppTypography.bodyLarge().copy(color = AppColors2.textPrimary()),
                modifier = Modifier
                    .weight(1f)
                    .width(220.dp)
            )
            // Count stays within 0..5
            Image(
                painter = painterResource(
                    id = if (count.value > 0) R.drawable.ic_common_symbol_decrease
                    else R.drawable.ic_common_symbol_decrease_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // This guard repeats the test used for the icon, so a tap on the disabled
                        // decrease icon does nothing.
                        if (count.value > 0) count.value--
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Reading count.value here makes the number refresh whenever the state changes.
                Text(
                    text = count.value.toString(),
                    color = AppColors2.textPrimary(),
                    style = AppTypography.caption()
                )
            }
            Image(
                painter = painterResource(
                    id = if (count.value < 5) R.drawable.ic_common_symbol_increase
                    else R.drawable.ic_common_symbol_increase_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Same guard for the upper bound. For example, at 4 a tap raises the count
                        // to 5, and later taps are ignored.
                        if (count.value < 5) count.value++
                    }
            )
        }

        // Divider drawn under every counter row, keeping the rows visually apart.
        CommonDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}

@Composable
fun OrderReceiptSettingsView() {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same state
    // survives recomposition.
    val viewModel: SettingDetailViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 12.dp)
    ) {
        Text(
            text = stringResource(R.string.print_order_receipt_settings),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            style = AppTypography.titleLarge().copy(color = AppColors2.textPrimary())
        )

        // The inner column scrolls, so a long receipt list plus both switches stays reachable on
        // short screens.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(bottom = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Rows appear in list order, and each one gets that element's own count state. An
            // empty list shows only the switch rows.
            for (i in 0 until viewModel.orderReceipts.size) {
                val ele = viewModel.orderReceipts[i]

                OrderReceiptSettingItemView(
                    name = viewModel.orderReceiptLabel(ele.orderReceipt),
                    count = ele.count,
                )
            }

            // The lambda only copies the new value into the view model's state, which then drives
            // the switch on the next composition.
            SwitchItem(
                title = stringResource(R.string.printer_setting_is_print_other_device_order),
                description = stringResource(R.string.printer_setting_is_print_other_device_order_desc),
                checked = viewModel.printPriceSwitch,
                onChange = {
                    viewModel.printPriceSwitch.value = it
                }
            )

            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
            )

            SwitchItem(
                title = stringResource(R.string.printer_setting_is_print_not_merchant_place_order),
                description = stringResource(R.string.printer_setting_is_print_not_merchant_place_order_desc),
                checked = viewModel.printOrderSwitch,
                onChange = {
                    viewModel.printOrderSwitch.value = it
                }
            )

            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
            )
        }
    }
}

/**
 * A row with a title and a grey description on the left and a switch on the right. checked is
 * passed to switchButton for display, and changes go out only through onChange, so the caller
 * decides what gets stored.
 */
@Composable
private fun SwitchItem(
    title: String,
    description: String,
    checked: MutableState<Boolean>,
    onChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = AppTypography.bodyLarge().copy(color = AppColors2.textPrimary())
            )
            Text(
                text = description,
                style = AppTypography.caption().copy(color = Color(0xFF878787))
            )
        }
        switchButton(switchValue = checked, onCheckedChange = { onChange(it) })
    }
}
