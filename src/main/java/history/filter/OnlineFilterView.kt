/*
 * Draws the filter row for online order history: a date-range picker followed by one dropdown
 * label button per filter menu. All state lives in OnlineHistoryViewModel. keywords holds the
 * picker's label text, and orderStartTime/orderEndTime feed the picker. expandedStates is indexed
 * by menu position. When selfDeliveryOnly is true, the delivery-method menu is placed first, so
 * every later index shifts by one. That shift applies to expandedStates and to show() alike.
 */
package history.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.TimezoneDateManager
import app.order.view.DatePickerView
import app.orderlist.filter.FilterLabelButton
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun OnlineFilterView(onlineViewModel: OnlineHistoryViewModel) {
    val statusLabelRes = onlineViewModel.statusLabelRes
    val expandedStates = onlineViewModel.expandedStates

    // Rebuilt on every recomposition, so toggling selfDeliveryOnly adds or drops the
    // delivery-method menu on the next draw.
    val menuLabelList = mutableListOf(statusLabelRes)
    if (onlineViewModel.selfDeliveryOnly.value) {
        menuLabelList.add(0, onlineViewModel.deliveryMethodLabelRes)
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val hint = onlineViewModel.keywords
        // An empty keywords value means no range is chosen, so the localized date placeholder is
        // shown instead.
        val hintVal = hint.value.ifEmpty {
            stringResource(R.string.history_list_date)
        }

        // On confirm, both strings become millis, are reformatted as "yyyy-MM-dd - yyyy-MM-dd" for
        // the label, and the range is sent to the view model.
        DatePickerView(hintVal, onlineViewModel.orderStartTime.value,
            onlineViewModel.orderEndTime.value, onConfirm = {
                start, end ->
                val startMs = TimezoneDateManager.stringToMillis(start)
                val endMs = TimezoneDateManager.stringToMillis(end)
                hint.value = "${TimezoneDateManager.millisToString(startMs ,"yyyy-MM-dd")} - ${
                    TimezoneDateManager.millisToString(endMs, "yyyy-MM-dd")}"
                onlineViewModel.updateOrderTimeRange(startMs, endMs)
            }) {
            // Clearing resets the range to 0..0 and empties keywords, which brings back the
            // placeholder label.
            onlineViewModel.updateOrderTimeRange(0, 0)
            hint.value = ""
        }
        Spacer(modifier = Modifier.width(12.dp))

        // expandedStates needs at least as many entries as menuLabelList. With selfDeliveryOnly
        // true, index 0 is delivery method and index 1 is status; otherwise index 0 is status.
        for (index in menuLabelList.indices) {
            ExposedDropdownMenuBox(
                expanded = expandedStates[index].value,
                onExpandedChange = {
                    expandedStates[index].value = !expandedStates[index].value
                }
            ) {
                FilterLabelButton(
                    text = stringResource(menuLabelList[index].value),
                    selected = expandedStates[index].value,
                )
                // show gets the same index, so its content matches this button's label and
                // expanded flag.
                show(onlineViewModel, index)
            }
            Spacer(modifier = Modifier.width(12.dp))
        }
    }
}
