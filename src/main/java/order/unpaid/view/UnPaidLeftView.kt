/*
 * Builds a left-hand pane in Jetpack Compose with a tab strip above a paged four-column table of
 * orders. Each composable gets the same UnpaidListViewModel through viewModel(), so the tab index,
 * the selected row and the paging data are state they all share. listView passes the paged items
 * to CommonListView, along with the headers from getHeaderList and the weights from
 * getColumnWeights. listItemView draws one cell for each column index from 0 to 3. Clicking a row
 * stores its index and opens that order through OrderDetailViewModel, and switching tabs changes
 * which amount and header the third column shows.
 */
package order.unpaid.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import app.format.AppConfig
import app.common.util.PriceFormatter
import app.order.text.OrderLabels
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import unpaid.ui.filter.UnpaidTabView

/**
 * Takes the remaining width of the enclosing Row through weight(1f) and stacks the tab view above
 * the order list.
 */
@Composable
fun RowScope.leftView() {
    val orderViewModel: UnpaidListViewModel = viewModel<UnpaidListViewModel>()
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .weight(1f),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxHeight().fillMaxWidth()) {
            UnpaidTabView(orderViewModel)
            listView()
        }
    }
}

// Renders the cell of the given column for one order row
@Composable
fun listItemView(index: Int, item: OrderItemModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this is the
    // same view model that listView and the tabs use.
    val orderViewModel: UnpaidListViewModel = viewModel<UnpaidListViewModel>()
    // The index is the column position and must stay in step with getHeaderList and
    // getColumnWeights, which both have four entries. Any other index draws nothing.
    when (index) {
        0 -> {
            val tableNumber = item.table_num
            val pickupCode = item.pick_up_code
            // Table number "A3" with pickup code "12" gives "A3(#12)". A table number on its own
            // gives "A3", and otherwise only "#12" is shown.
            val displayValue = when {
                !tableNumber.isNullOrEmpty() && !pickupCode.isNullOrEmpty() -> {
                    "${item.table_num}(#${item.pick_up_code})"
                }
                !tableNumber.isNullOrEmpty() -> item.table_num
                else -> "#${item.pick_up_code}"
            }
            Text(
                text = displayValue ?: "",
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
        1 -> {
            // Only the exact order_type "take-away" gets the take-away colour, while the label
            // text comes from OrderLabels for any type.
            val color = if (item.order_type == "take-away") AppColors2.takeAwayText() else AppColors2.textPrimary()
            Text(
                text = OrderLabels.formatFilterValue(FilterType.Type, item.order_type),
                style = AppTypography.body().copy(color = color)
            )
        }
        2 -> {
            Text(
                text = if (orderViewModel.tabIndex.value == 0) {
                    PriceFormatter.formatWithCurrency(item.total_price)
                } else {
                    PriceFormatter.formatWithCurrency(item.unpaid_amount ?: 0L)
                },
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        3 -> {
            // Durations above 10 are highlighted, so 11 is shown in the overdue colour and 10 is
            // not.
            val durationColor = if (item.duration > 10L) AppColors2.overdueText() else AppColors2.textPrimary()
            Text(
                text = if (AppConfig.getRegionCode() == "TR") "${item.duration}dk" else "${item.duration}min",
                style = AppTypography.body().copy(color = durationColor),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
fun listView() {
    val orderViewModel: UnpaidListViewModel = viewModel<UnpaidListViewModel>()
    val detailViewModel: OrderDetailViewModel = viewModel<OrderDetailViewModel>()
    // The same pagingItems object goes to openOrderDetail and CommonListView, so detail lookup and
    // the rows read the same list.
    val pagingItems = orderViewModel.currentPagingItems()

    // Runs on every composition of listView, in addition to the call in the row click handler
    // below.
    orderViewModel.openOrderDetail(detailViewModel, pagingItems)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.listBackground())
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Pull-to-refresh reloads only the list for the current tab, and the selected row is
        // highlighted from selectedIndex.
        CommonListView(
            onRefresh = {
                orderViewModel.refreshCurrentList()
            },
            headerList = getHeaderList(),
            weights = getColumnWeights(),
            footer = { /* Empty function */ },
            items = pagingItems,
            itemContent = UnPaidLeftSingletons.listItem,
            selectedIndex = orderViewModel.selectedIndex.value,
            selectedColor = AppColors2.selectedRow(),
            listItemClick = { index ->
                orderViewModel.selectedIndex.value = index
                orderViewModel.openOrderDetail(detailViewModel, pagingItems)
            }
        )
    }
}

@Composable
fun getHeaderList(): Array<String> {
    val orderViewModel: UnpaidListViewModel = viewModel<UnpaidListViewModel>()
    // The order here matches the column indices in listItemView: table or pickup number, type,
    // amount, then time.
    return arrayOf(
        stringResource(R.string.order_list_header_table_or_meal_number),
        stringResource(R.string.order_list_header_type),
        if (orderViewModel.tabIndex.value == 0) stringResource(R.string.history_list_amount) else stringResource(R.string.order_status_unpaid),
        stringResource(R.string.order_list_header_order_time)
    )
}

fun getColumnWeights(): Array<Float> {
    // Positional weights for the four columns, with the first column given the largest share at
    // 2.4 against 2.0, 2.0 and 1.0.
    return arrayOf(2.4f, 2.0f, 2.0f, 1.0f)
}

@Composable
fun leftTabView() {
    val orderViewModel: UnpaidListViewModel = viewModel<UnpaidListViewModel>()

    // The tab strip appears only when orderMode is "eat_first_pay_later", but the divider below is
    // drawn in every mode.
    if (orderViewModel.orderMode == "eat_first_pay_later") {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .width(228.dp)
                .height(44.dp)
        ) {
            val titles = listOf(
                stringResource(R.string.order_status_toConfirm),
                stringResource(R.string.order_status_unpaid)
            )

            // Position 0 is the to-confirm tab and position 1 is the unpaid tab, and a tab counts
            // as selected when tabIndex equals its position.
            titles.forEachIndexed { index, title ->
                val isSelected = orderViewModel.tabIndex.value == index
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .clip(AppShapes.tabShape())
                        .background(if (isSelected) Color.White else AppColors2.tabBackground())
                        .border(1.dp, if (isSelected) AppColors2.selectedAccent() else AppColors2.tabBackground(), AppShapes.tabShape())
                        .fillMaxHeight()
                        .widthIn(min = 99.dp)
                        .padding(horizontal = 12.dp)
                        .clickable {
                            // Switches the tab before refreshing so that the refresh loads the
                            // list for the newly chosen tab.
                            orderViewModel.switchTab(index)
                            orderViewModel.refreshCurrentList()
                        }
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        val textColor = if (isSelected) AppColors2.selectedAccent() else AppColors2.textPrimary()
                        Text(
                            text = title,
                            color = textColor,
                            style = AppTypography.body()
                        )

                        // Tab 0 counts pagingItems and tab 1 counts lazyPagingItems, and each
                        // shows 0 while its list is null.
                        val itemCount = if (index == 0) {
                            orderViewModel.pagingItems?.itemCount ?: 0
                        } else {
                            orderViewModel.lazyPagingItems?.itemCount ?: 0
                        }

                        Text(
                            text = "(${itemCount})",
                            color = textColor,
                            style = AppTypography.body()
                        )
                    }
                }
                // Adds a 6 dp gap after each tab, including the last one.
                Spacer(modifier = Modifier.width(6.dp))
            }
        }
    }

    // Sits outside the mode check, so this divider also separates the pane when no tabs are shown.
    Divider(color = AppColors2.divider(), thickness = 1.dp)
}
