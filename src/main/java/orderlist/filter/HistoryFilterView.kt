/*
 * Lays out the in-store history filter bar: four drop-down filters followed by a date-range
 * picker, all driven by `InStoreHistoryViewModel` state. Each drop-down box reads and toggles its
 * open flag in `filterStates[i]` and hosts `FilterMenu` for the same index, which applies the
 * selection. The date picker writes a formatted range label into `searchText2` and passes the
 * millisecond bounds to `setTimeRange`. Clearing the picker resets both.
 */
package orderlist.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.view.DatePickerView
import app.format.TimezoneDateManager
import app.orderlist.filter.FilterLabelButton
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HistoryFilter(
    viewModel: InStoreHistoryViewModel,
) {
    // The first three labels are string resource ids held by the view model; the fourth is already
    // a plain string.
    val labels = arrayOf(
        stringResource(viewModel.typeLabelRes.value),
        stringResource(viewModel.paymentMethodLabelRes.value),
        stringResource(viewModel.statusLabelRes.value),
        viewModel.filterLabel.value
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The range 0..3 must stay in step with `labels`, `filterStates` and the four lists in
            // `FilterMenu`.
            for (i in 0..3) {
                ExposedDropdownMenuBox(
                    expanded = viewModel.filterStates[i].value,
                    onExpandedChange = {
                        viewModel.filterStates[i].value = ! viewModel.filterStates[i].value
                    },
                ) {
                    FilterLabelButton(labels[i], viewModel.filterStates[i].value)
                    Spacer(
                        modifier = Modifier.height(8.dp)
                    )
                    FilterMenu(viewModel ,i)
                }
            }
        }
        // Shows the placeholder resource while `searchText2` is empty, otherwise the stored range
        // text.
        DatePickerView(
            if (viewModel.searchText2.value.isEmpty())
                stringResource(R.string.history_list_date) else viewModel.searchText2.value,
            viewModel.startTime.value,
            viewModel.endTime.value,
            { from, to ->
                viewModel.searchText2.value = TimezoneDateManager.millisToString(
                    TimezoneDateManager.stringToMillis(from),
                    "yyyy-MM-dd",
                ) + " - " + TimezoneDateManager.millisToString(
                    TimezoneDateManager.stringToMillis(to),
                    "yyyy-MM-dd",
                )
                // Each picked string is parsed to millis twice: once for the "yyyy-MM-dd -
                // yyyy-MM-dd" label and once for the bounds sent to the view model.
                viewModel.setTimeRange(
                    TimezoneDateManager.stringToMillis(from),
                    TimezoneDateManager.stringToMillis(to),
                )
            },
            {
                // Both bounds become zero, and emptying the text puts the placeholder label back.
                viewModel.setTimeRange(0L, 0L)
                viewModel.searchText2.value = ""
            }
        )
    }
}
