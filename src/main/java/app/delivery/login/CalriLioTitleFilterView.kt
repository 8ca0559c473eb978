/*
 * Supplies the options for the title bar's filter dropdown and remembers which one is checked. The
 * menu table holds a single group of three delivery-method options (all, self delivery and self
 * pick-up), and index selects both the group and its remembered selection. Picking an option
 * closes the shared menu flag, stores the option's position and passes its model to
 * viewModel.applyFilter.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package app.delivery.login

import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.delivery.filter.FilterDropDownMenuView
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

/**
 * Must be called inside an ExposedDropdownMenuBox, since it extends that box's scope.
 */
@Composable
fun ExposedDropdownMenuBoxScope.CalriLioTitleFilterView(viewModel: DeliveryOrderListViewModel, index: Int) {
    val menuItems = arrayOf(
        arrayOf(
            OrderListFilterModel(FilterType.DeliveryMethod, FilterSubType.DeliveryMethodAll, R.string.common_all),
            OrderListFilterModel(FilterType.DeliveryMethod, FilterSubType.SelfDeliveryMethod, R.string.order_type_self_delivery),
            OrderListFilterModel(FilterType.DeliveryMethod, FilterSubType.DeliverySelfPickUp, R.string.order_type_self_pick_up)
        )
    )

    // One remembered selection per filter group
    val selected = arrayOf(
        remember {
            // Starts at 0, so the "all" option is marked until another is picked.
            mutableStateOf(0)
        }
    )

    // Dismissing only clears the expanded flag and leaves the selection and filter alone. Clicking
    // the third item sets the selection to 2 before applyFilter runs.
    FilterDropDownMenuView(
        expanded = viewModel.filterMenuExpanded.value,
        onDismissRequest = {
            viewModel.filterMenuExpanded.value = false
        },
        filterModelArray = menuItems[index],
        onClick = { i, item ->
            viewModel.filterMenuExpanded.value = false
            selected[index].value = i

            viewModel.applyFilter(item)
        },
        selectedIndex = selected[index].value
    )
}
