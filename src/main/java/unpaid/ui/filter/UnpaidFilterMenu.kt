/*
 * Builds the dropdown list for one filter button of the unpaid order list and turns a pick into a
 * filter call on the view model. The index picks both the option list (order types at 0, payment
 * methods at 1) and the remembered slot that marks the current choice. The menu's open flag is the
 * view model's loadingStates entry at that index, shared with the button that toggles it. A pick
 * closes the menu, records the position, then calls applyFilter with the chosen model.
 */
package unpaid.ui.filter

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.orderlist.filter.FilterDropDownMenuView
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.UnpaidFilterMenuView(viewModel: UnpaidListViewModel, index: Int) {
    // This table is rebuilt on every composition, so the delivery removal below always starts from
    // the full four-entry list and never removes twice.
    val filterModels = arrayOf(
        arrayOf(
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeAll, R.string.order_all),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDineIn, R.string.order_type_dine_in),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeTakeAway, R.string.order_type_takeaway),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDelivery, R.string.order_type_delivery)
        ),
        arrayOf(
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodAll, R.string.order_all),
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodCash, R.string.order_payment_method_cashier),
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodOnline, R.string.order_payment_method_online)
        )
    )

    // These selected positions are remembered across recompositions, unlike the option table.
    val orderTypeIndex = remember { mutableStateOf(0) }
    val pmIndex = remember { mutableStateOf(0) }
    val subTypeIndex = remember { mutableStateOf(0) }

    // On the first tab the delivery type is not offered
    if (viewModel.tabIndex.value == 0) {
        val type0 = filterModels[0].toMutableList()
        // Position 3 is delivery, so All, Dine-in, Takeaway, Delivery becomes All, Dine-in,
        // Takeaway.
        type0.removeAt(3)
        filterModels[0] = type0.toTypedArray()
    }

    // On tab 0 the first menu's choice is kept in pmIndex, otherwise in orderTypeIndex; the second
    // menu always uses subTypeIndex.
    val indexStates = arrayOf(if (viewModel.tabIndex.value == 0) pmIndex else orderTypeIndex, subTypeIndex)

    FilterDropDownMenuView(
        expanded = viewModel.loadingStates[index].value,
        onDismissRequest = { viewModel.loadingStates[index].value = false },
        filterModelArray = filterModels[index].toList(), onClick = { i, select ->
            viewModel.loadingStates[index].value = false
            indexStates[index].value = i
            viewModel.applyFilter(select)
        }, selectedIndex = indexStates[index].value)
}
