/*
 * Lays out the table page as a row holding an optional group column and a table grid, and decides
 * what a tap on a table cell does. Before drawing, it collects either the search paging flow or,
 * once loading has completed, the table list paging flow into the view model's paging item fields.
 * Outside move mode, a tap opens the order detail for a table with orders, starts an order or
 * guest-count step for an empty table, or flags the table code for any other table.
 */
package app.table.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.collectAsLazyPagingItems
import app.cache3.StateListCache
import app.order.navigation.OrderNavigator
import app.settings.ShopSettingsState
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_table.new_table.ui.NewTableListView
import com.fensaren.module_table.new_table.ui.NewTablePageGroupColumnView
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors

@Composable
fun NewTablePageContentView(
    isSearching: Boolean = false,
    viewModel: TableViewModel, paddingValues: PaddingValues
) {
    // Runs on every recomposition; while not searching and loading is not yet completed, the table
    // list paging items keep whatever value they already had.
    if (isSearching) {
        viewModel.searchPagingItems = viewModel.searchPagingFlow?.collectAsLazyPagingItems()
    } else {
        if (viewModel.loadState.value == LoadState.Completed) {
            viewModel.tableListPagingItems = viewModel.tableListPagingFlow?.collectAsLazyPagingItems()
        }
    }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground())
            .padding(
                top = paddingValues.calculateTopPadding(),
                bottom = paddingValues.calculateBottomPadding()
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // The group column appears only when the table layout is hidden, the shop is not in the
        // US, and no search navigation is pending.
        if (viewModel.isTableLayoutShown.not() && ShopSettingsState.isUsCountry.not() && viewModel.gotoSearchFlag.value.not()) {
            NewTablePageGroupColumnView(viewModel = viewModel)
        }

        // The grid gets six columns for US shops and five otherwise, and weight(1f) gives it all
        // the width the group column leaves.
        NewTableListView(isSearching, viewModel, modifier = Modifier.weight(1f), showSelection = false, columns = if (ShopSettingsState.isUsCountry) 6 else 5) {
            // In move mode a tap only records the table's number, id and status (empty when null)
            // and raises the loading flag; it never navigates.
            if (viewModel.isMoveTableMode) {
                viewModel.searchTableId = it.table_num
                viewModel.searchOrderId = it.table_id
                viewModel.selectedTableFilter = it.status.orEmpty()
                viewModel.loadingFlag.value = true
            } else {
                when {

                    // A null or empty order id list falls through to the status checks. Only the
                    // first order id is passed on, and the cached list for the table is copied
                    // into a new ArrayList so the clear below does not empty what was handed over.
                    it.order_ids?.isNotEmpty() == true -> {
                        when (it.status) {
                            "to_confirm" -> OrderNavigator.navigateToOrderDetail(
                                tableNum = it.table_num,
                                status = "to_confirm",
                                orderId = it.order_ids!![0],
                                tableId = it.table_id,
                                newOrderList = StateListCache.lists[it.table_id]?.toList()
                                    ?.let { list -> ArrayList(list) }
                            )

                            "to_pay" -> OrderNavigator.navigateToOrderDetail(
                                tableNum = it.table_num,
                                status = "to_pay",
                                orderId = it.order_ids!![0],
                                tableId = it.table_id,
                                newOrderList = StateListCache.lists[it.table_id]?.toList()
                                    ?.let { list -> ArrayList(list) }
                            )

                            else -> {}
                        }
                        // Clears the table's cached list whenever one exists, even for statuses
                        // other than to_confirm and to_pay that did not navigate.
                        StateListCache.lists[it.table_id]?.clear()
                    }

                    // Only reached when the table has no order ids.
                    it.status == "empty" -> {
                        // When a guest count is required, the place-order parameters are stored
                        // instead of navigating straight to the common order screen.
                        if (viewModel.requiresGuestCount.value) {

                            viewModel.setPlaceOrderParams(
                                tableNum = it.table_num,
                                it.table_id
                            )
                        } else {
                            OrderNavigator.navigateToCommonOrder(
                                EmptyPlaceOrderParamsModel(
                                    orderType = "in-store",
                                    tableId = it.table_id,
                                    tableNum = it.table_num,
                                )
                            )
                        }
                    }

                    else -> {
                        viewModel.currentTableCode = it.table_id
                        viewModel.tableCodeFlag = true
                    }
                }
                // Runs after every branch outside move mode, so the current table code always
                // follows the last tapped table.
                viewModel.currentTableCode = it.table_id
            }
        }


    }
}
