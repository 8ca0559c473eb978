/*
 * Shows a full-screen table grid through TableLayoutContentView and decides what each table tap
 * does from the view model's mode and the table's status. In move-table mode a tap only stores the
 * table's identifiers and status filter and raises the loading flag. Otherwise, tables with orders
 * open order detail with the cached order list. Empty tables either go through setPlaceOrderParams
 * or open in-store ordering directly, and any other table sets a table-code flag.
 */
package tablelayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.cache3.StateListCache
import app.order.navigation.OrderNavigator
import app.table.ui.TableLayoutContentView
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.view_model.TableViewModel
import theme.backgroundColor

@Composable
fun tableLayoutPage(viewModel: TableViewModel) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart // 对齐到左上角
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start // 左对齐
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TableLayoutContentView(
                    viewModel,
                    onClick = { item: TableListItemModel ->

                        if (viewModel.isMoveTableMode) {
                            // searchTableId receives table_num and searchOrderId receives
                            // table_id, and a null status becomes an empty filter string.
                            viewModel.searchTableId = item.table_num
                            viewModel.searchOrderId = item.table_id
                            viewModel.selectedTableFilter = item.status.orEmpty()
                            viewModel.loadingFlag.value = true
                            // Returning here also skips the currentTableCode assignment that every
                            // other tap reaches at the end of the handler.
                            return@TableLayoutContentView
                        }
                        if (item.order_ids != null && item.order_ids!!.isEmpty() == false) {
                            if (item.status == "to_confirm") {
                                // toList makes a copy of the cached list before it is wrapped in
                                // an ArrayList, so the clear() below does not empty what was
                                // handed to order detail.
                                OrderNavigator.navigateToOrderDetail(
                                    item.table_num,
                                    "to_confirm",
                                    item.order_ids!![0],
                                    item.table_id,
                                    newOrderList = StateListCache.lists[item.table_id]?.toList()?.let { ArrayList(it) }
                                )
                            } else if (item.status == "to_pay") {
                                OrderNavigator.navigateToOrderDetail(
                                    item.table_num,
                                    "to_pay",
                                    item.order_ids!![0],
                                    item.table_id,
                                    newOrderList = StateListCache.lists[item.table_id]?.toList()?.let { ArrayList(it) }
                                )
                            }
                            // This runs for every table with orders, so a status other than
                            // to_confirm or to_pay gets no navigation but still has its cached
                            // list cleared.
                            StateListCache.lists[item.table_id]?.clear()
                        } else if (item.status == "empty") {
                            // When a guest count is required, the table number and id go to the
                            // view model instead of opening ordering right away.
                            if (viewModel.requiresGuestCount.value) {
                                viewModel.setPlaceOrderParams(
                                    item.table_num,
                                    item.table_id
                                )
                            } else {
                                // Without a guest-count step, an empty table opens ordering
                                // directly with the fixed order type "in-store".
                                OrderNavigator.navigateToCommonOrder(
                                    EmptyPlaceOrderParamsModel(
                                        orderType = "in-store",
                                        tableNum = item.table_num,
                                        tableId = item.table_id
                                    )
                                )
                            }
                        } else {
                            // This branch also catches tables whose status is "to_confirm" or
                            // "to_pay" but whose order_ids is null or empty.
                            viewModel.currentTableCode = item.table_id
                            viewModel.tableCodeFlag = true
                        }
                        viewModel.currentTableCode = item.table_id
                    }
                )
            }
        }
    }
}
