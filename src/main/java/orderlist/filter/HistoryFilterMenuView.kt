/*
 * Builds the drop-down list for one of the four history filters and sends the chosen option to the
 * view model. The caller passes an index from 0 to 3 that picks one list from `menus`: order type,
 * payment method, status, or the pay-channel filters the view model supplies. The drop-down's open
 * flag lives in the view model's `filterStates`, while the highlighted row is kept in local
 * remembered state. Choosing a row closes the menu, stores the row's position and calls
 * `applyFilter` with that row's model.
 */
package orderlist.filter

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
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel

/**
 * Must be called inside an `ExposedDropdownMenuBox` content block, and `index` must be 0..3 to
 * match `menus`, `mutableStates` and `filterStates`.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.FilterMenu(
    viewModel: InStoreHistoryViewModel,
    index: Int
) {
    // Rebuilt on every recomposition, so the pay-channel list always reflects the latest
    // `getPayChannelFilters()` result.
    val menus = arrayOf(
        arrayOf(
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeAll, R.string.order_all),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDineIn, R.string.order_type_dine_in),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeTakeAway, R.string.order_type_takeaway),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDelivery, R.string.order_type_delivery),
        ),
        arrayOf(
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodAll, R.string.order_all),
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodCash, R.string.order_payment_method_cashier),
            OrderListFilterModel(FilterType.PaymentMethod, FilterSubType.PaymentMethodOnline, R.string.order_payment_method_online),
        ),
        arrayOf(
            OrderListFilterModel(FilterType.Status, FilterSubType.StatusAll, R.string.order_all),
            OrderListFilterModel(FilterType.Status, FilterSubType.StatusPaid, R.string.order_status_paid),
            OrderListFilterModel(FilterType.Status, FilterSubType.StatusCancelled, R.string.order_status_canceled),
            OrderListFilterModel(FilterType.Status, FilterSubType.StatusRefunded, R.string.order_status_refunded),
        ),
        viewModel.getPayChannelFilters().toTypedArray()
    )
    // Selected item index of each filter menu
    val mutableStates = arrayOf(
        remember { mutableStateOf(0) },
        remember { mutableStateOf(0) },
        remember { mutableStateOf(0) },
        remember { mutableStateOf(0) }
    )
    // The open flag comes from `filterStates[index]` and the highlighted row from
    // `mutableStates[index]`; only the entry at `index` is read or written here.
    FilterDropDownMenuView(
        viewModel.filterStates[index].value,
        {
            // Dismissing clears the shared flag, which also collapses the enclosing menu box that
            // reads the same state.
            viewModel.filterStates[index].value = false
        },
        menus[index].toList(),
        { idx, value ->
            viewModel.filterStates[index].value = false
            // Remembered so the highlight stays after the menu closes and the view recomposes; it
            // starts at 0, the first entry.
            mutableStates[index].value = idx
            // Receives the full `OrderListFilterModel` for the row, so the view model gets both
            // the filter type and the sub-type.
            viewModel.applyFilter(value)
        },
        mutableStates[index].value
    )
}
