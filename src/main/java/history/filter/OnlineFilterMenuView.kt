/*
 * Shows one filter dropdown of the online order history screen, chosen by index. A delivery-status
 * group is always built, and a delivery-type group is put in front of it only when the view
 * model's selfDeliveryOnly flag is set. This shifts which group each index refers to. Whether a
 * menu is expanded lives in the view model's expandedStates, while the selected option is kept in
 * remembered local state. Choosing an option closes the menu, stores the option's position and
 * passes its filter model to applyFilter.
 */
package history.filter

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel

import app.orderlist.filter.FilterDropDownMenuView

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.show(viewModel: OnlineHistoryViewModel, index: Int) {
    val all = R.string.order_all
    // Option 0 of each group is the "all" choice, which matches the initial selected index of 0.
    val typeFilters = listOf(
        OrderListFilterModel(FilterType.DeliveryMethod, FilterSubType.DeliveryMethodAll, all),
        OrderListFilterModel(
            FilterType.DeliveryMethod,
            FilterSubType.SelfDeliveryMethod,
            R.string.order_type_self_delivery
        ),
        OrderListFilterModel(
            FilterType.DeliveryMethod,
            FilterSubType.DeliverySelfPickUp,
            R.string.order_type_self_pick_up
        )
    )

    val statusFilters = listOf(
        OrderListFilterModel(FilterType.DeliveryStatus, FilterSubType.DeliveryStatusAll, all),
        OrderListFilterModel(
            FilterType.DeliveryStatus,
            FilterSubType.DeliveryStatusCompleted,
            R.string.order_status_completed
        ),
        OrderListFilterModel(
            FilterType.DeliveryStatus,
            FilterSubType.DeliveryStatusCancelled,
            R.string.order_status_canceled
        )
    )

    val filtersList = mutableListOf(
        statusFilters
    )

    // With the flag off, the list holds one group and index must be 0; with it on, index 0 is type
    // and 1 is status.
    if (viewModel.selfDeliveryOnly.value)
        filtersList.add(0, typeFilters)

    // selected option index of each dropdown menu
    val selectedStates = arrayOf(
        remember { mutableStateOf(0) },
        remember { mutableStateOf(0) }
    )

    // Both remember calls above run every time and in the same order, so their slots stay stable;
    // only the entry at index is read.
    val tag = viewModel.expandedStates[index]
    val filters = filtersList[index]
    val selected = selectedStates[index]

    // The lambda's index shadows the outer one and is the clicked option's position in filters,
    // which drives the highlighted item.
    FilterDropDownMenuView(
        expanded = tag.value,
        onDismissRequest = { tag.value = false },
        filterModelArray = filters,
        onClick = { index, filter ->
            tag.value = false
            selected.value = index
            viewModel.applyFilter(filter)
        },
        selectedIndex = selected.value
    )
}
