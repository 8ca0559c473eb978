/*
 * Shows the bills an order has been split into and lets the user pick one to check out. The bill
 * list and the cash-or-card price choice come from a BillViewModel, and each bill is drawn as a
 * card in a lazy grid under a title and a header. The grid's column count and width are recomputed
 * from the bill count on each recomposition. A tap selects that bill by its list index, moves the
 * operation page to checkout and, for unpaid bills, asks for a refresh with the app's region code.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.BillListItemView
import app.billinfo.BillListTitleView
import androidx.compose.foundation.clickable
import app.format.AppConfig
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppTypography

@Composable
fun BillListView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the selection
    // and page set here are seen by other composables that fetch BillViewModel under the same
    // owner.
    val vm: BillViewModel = viewModel()
    // The Box fills the screen while the Column only fills its width, so content stacks from the
    // top and each child is centered horizontally.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BillListTitleView()
            Spacer(Modifier.height(24.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(32.dp), Arrangement.Center, Alignment.CenterVertically
            ) {
                // The fixed 32dp row centers the white header text both ways.
                Text(
                    stringResource(R.string.bill_split_order),
                    style = AppTypography.headerTextStyle(),
                    color = Color.White,
                )
            }

            // With five bills, the 800dp grid loses 40dp to side padding and 16dp to the gap,
            // leaving two 372dp columns. With four or fewer, it has one column of 392 - 40 =
            // 352dp.
            Spacer(Modifier.height(24.dp))

            // Past four bills the grid widens to 800dp with two columns, otherwise one 392dp
            // column.
            LazyVerticalGrid(
                GridCells.Fixed(
                    if (vm.billOrders.size > 4)
                        2
                    else
                        1
                ),
                Modifier
                    .width(
                        if (vm.billOrders.size > 4)
                            800.dp
                        else
                            392.dp
                    )
                    .clickable {},

                contentPadding = PaddingValues(
                    start = 20.dp,
                    end = 20.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Index is the position in vm.billOrders and is passed to selectBill, so the list
                // order must match what the view model indexes.
                itemsIndexed(vm.billOrders) { index, order ->
                    BillListItemView(
                        billNumber = order.billIndex,
                        isPaid = order.isPaid,
                        amount = if (order.status == "paid") {
                            // The amount uses the status string being exactly "paid", while the
                            // card's paid look and selection come from isPaid, so the two fields
                            // must agree for a card to read consistently; unpaid cards are drawn
                            // selected.
                            order.paidAmount.value
                        } else {
                            // Every unpaid bill shows its payable at the price (cash or card) of
                            // the payment being entered.
                            order.getPayable(vm.isCardPriceSelected()).value
                        },
                        isSelected = !order.isPaid,
                        onClick = {
                            vm.selectBill(index)
                            vm.operationPage = BillOperationPage.checkout
                            if (!order.isPaid) {
                                // Only unpaid bills are worked out again, after the bill is
                                // selected and the checkout page is set.
                                vm.refreshBill(AppConfig.getRegionCode())
                            }
                        }
                    )
                }
            }
        }
    }
}
