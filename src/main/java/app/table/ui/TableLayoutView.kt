/*
 * Renders the table floor plan for the selected group of a TableViewModel. Once loading is
 * complete, it collects the paging flow into the view model's tableListPagingItems. It then shows
 * either an empty state or a fixed-width, vertically scrolling Box sized from the group's canvas.
 * Inside the Box, the selected group's non-table items are stacked first and its table items
 * after. Each table is wired to account loading behind a permission check, selection, checkout and
 * the caller's onClick, while side effects cap the scroll offset and, in seat mode, prune seat
 * order records after each refresh.
 */
package app.table.ui

import android.annotation.SuppressLint

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems

import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_table.view_model.TableViewModel
import ui.common.EmptyStateView


@SuppressLint("InternalInsetResource")
@Composable
fun TableLayoutContentView(
    viewModel: TableViewModel,
    modifier: Modifier = Modifier,
    onClick: (TableListItemModel) -> Unit,
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState(0)

    /**
     * 加载完成后收集列表paging数据
     * */
    if (viewModel.loadState.value == LoadState.Completed) {
        viewModel.tableListPagingItems =
            viewModel.tableListPagingFlow?.collectAsLazyPagingItems()
    }

    // A null paging reference makes itemCount == 0 false, so the else branch runs and the loop
    // below draws no tables.
    if (viewModel.tableFilterGroupList.size == 0 || viewModel.tableListPagingItems?.itemCount == 0) {
        EmptyStateView(modifier = Modifier.fillMaxSize())
    } else {

        //切换分组index超出范围时不渲染
        if (viewModel.selectedGroupIndex.value >= viewModel.tableFilterGroupList.size) {
            return
        } else {
            // zoom and density are equal, so the ratio is 1 and integer math keeps the canvas
            // size: a missing height gives 620 * 1280 / 1280 = 620 dp.
            val zoom = 1280
            val density = 1280
            val canvasHeight =
                viewModel.tableFilterGroupList[viewModel.selectedGroupIndex.value].canvas?.height
            val rowHeight = (canvasHeight ?: 620) * zoom / density
            val dpHeight = rowHeight.dp

            val canvasWidth =
                viewModel.tableFilterGroupList[viewModel.selectedGroupIndex.value].canvas?.width
            val screenWidth = (canvasWidth ?: 1280) * zoom / density
            val dpWidth = screenWidth.dp
            //滚动超出画布底部时回滚到最大范围
            val canvasBottom = context.getResources().configuration.screenHeightDp - 52 - 52
            // Scroll limit in pixels, e.g. canvas 1000 dp on an 800 dp screen gives 1000 - 696 =
            // 304 dp, or 608 px at density 2.
            val customScrollRange =
                with(LocalDensity.current) { (dpHeight - canvasBottom.dp).toPx().toInt() }

            // Keyed on the offset, so it re-runs after every scroll change and snaps back whenever
            // the limit is reached or passed.
            LaunchedEffect(scrollState.value) {
                if (scrollState.value >= customScrollRange) {
                    scrollState.scrollTo(customScrollRange)
                }
            }
            if (viewModel.orderBySeat.value) {
                // Re-runs whenever the refresh load state changes, but acts only once refresh is
                // not Loading, so stale order records are pruned against the freshly loaded
                // snapshot.
                LaunchedEffect(viewModel.tableListPagingItems?.loadState?.refresh) {
                    if (viewModel.tableListPagingItems?.loadState?.refresh != androidx.paging.LoadState.Loading) {
                        var orderIdList: ArrayList<String>? = null
                        viewModel.tableListPagingItems?.itemSnapshotList?.let {
                            // Keeps each item's first order id and drops null, blank or unloaded
                            // entries before passing the list to removeUselessOrder.
                            orderIdList = (it.map {
                                it?.order_ids?.let {
                                    it.firstOrNull()
                                }
                            } as ArrayList<String?>).filterNot { it.isNullOrBlank() } as ArrayList<String>
                        }

                        orderIdList?.let { OrderSelectedSeatRecord.removeUselessOrder(it) }
                    }
                }
            }

            // Width follows the canvas; the custom measure policy then reports the full maximum
            // constraints as the scrolled content's size.
            Box(
                modifier = modifier
                    .width(dpWidth)
                    .verticalScroll(scrollState)
                    .layout(ScrollContentMeasurePolicy::measure),
                contentAlignment = Alignment.TopStart
            ) {
                // A null group_id becomes an empty string before the index lookup; non-table items
                // come first, so tables are drawn above them.
                viewModel.nonTableList.forEach {
                    //获取当前选中的分组，只渲染当前分组的内容
                    if (viewModel.selectedGroupIndex.value == viewModel.indexOfGroup(it.group_id.orEmpty())) {
                        NonTableLayoutItemView(it)
                    }
                }
                // With null paging items the range is 0..-1 and the loop is empty; get(i), unlike
                // peek, signals access so Paging may load further pages.
                for (i in 0..(viewModel.tableListPagingItems?.itemCount?.minus(1) ?: -1)) {
                    val it = viewModel.tableListPagingItems?.get(i)
                    if (it != null && it.type == "table" &&
                        viewModel.selectedGroupIndex.value == viewModel.indexOfGroup(it.group_id.orEmpty())
                    ) {
                        TableLayoutItemView(
                            data = it,
                            onMoreClicked = {
                                if (viewModel.checkUserPermission(it.employee_id)) {
                                    viewModel.getShopAccountList()
                                }
                                viewModel.selectedTableId.value = it.table_id
                           },
                            onClick = {
                                onClick(it)
                            },
                            onCheckout = {
                                if (!it.order_ids.isNullOrEmpty()) {
                                    viewModel.toCheckoutPage(it.order_ids!!.get(0),viewModel.orderBySeat.value)
                                    viewModel.currentTableCode = it.table_id
                                }
                            },
                            verticalScrollState = scrollState
                        )
                    }
                }
            }
        }
    }
}
