/*
 * Renders tabular lists in Compose: a header row of column titles followed by rows whose cells are
 * sized by shared weights. CommonDataListView takes a plain list, while CommonListView takes
 * LazyPagingItems and wraps the table in a SwipeRefresh. Both build the header with
 * CommonListHeaderView and each row with CommonItemContentView, which reports the tapped row index
 * back to the caller's listItemClick. The weights array is shared by the header and the rows, so
 * columns line up only when both use the same entries.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import app.ext.clickableNoIndication
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppColors2
import theme.AppTypography
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Shows an in-memory list under a header. Selection is driven by the caller, who passes
 * selectedIndex and updates it from listItemClick.
 */
@Composable
fun <T : Any> CommonDataListView(
    modifier: Modifier = Modifier,
    headerList: Array<String>,
    headerHeight: Dp = 38.dp,
    weights: Array<Float>,
    footer: @Composable () -> Unit = {},
    emptyContent: @Composable () -> Unit = {},
    list: List<T>? = null,
    itemContent: @Composable BoxScope.(index: Int, item: T) -> Unit,
    selectedIndex: Int = 0,
    selectedColor: Color = AppColors2.listSelectedColor(),
    normalColor: Color = Color.White,
    divider: @Composable () -> Unit = {},
    headerColor: Color = AppColors2.headerBackground(),
    listItemClick: (index: Int) -> Unit
) {
    val isAtTop = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemScrollOffset
        }.map {
            it == 0 && listState.firstVisibleItemIndex == 0
        }.distinctUntilChanged()
            .collect {
                isAtTop.value = it
            }
    }

    Column(modifier = modifier
        .background(Color.White)
        .padding(12.dp)
    ) {
        CommonListHeaderView(headerList, weights, headerHeight, headerColor)
        Box(
        ) {
            // A null or empty list replaces only the body with emptyContent, so the header above
            // still renders.
            if (list == null || list.isEmpty()) {
                emptyContent()
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    state = listState
                ) {
                    // Rows are addressed by position, so selectedIndex is compared with the list
                    // index. With the default of 0, the first row is highlighted until the caller
                    // passes another value.
                    items(list.size) { index ->
                        val item = list[index]
                        CommonItemContentView(
                            modifier = Modifier ,
                            index = index,
                            item = item,
                            selected = index == selectedIndex,
                            selectedColor = selectedColor,
                            normalColor = normalColor,
                            weights = weights,
                            itemContent = (itemContent),
                            itemClick = {
                                listItemClick(it)
                            }
                        )
                        // The divider, when given, separates each row from the next.
                        divider()
                        // footer is called within each row's item block, so it renders after every
                        // row rather than once at the end of the list.
                        footer()
                    }
                }
            }
        }
    }


}

/**
 * Draws one row as a full-width Row whose background switches between selectedColor and
 * normalColor. The row is split into one weighted Box per entry in weights.
 */
@Composable
fun <T : Any> CommonItemContentView(
    modifier: Modifier,
    index: Int,
    item: T,
    selected: Boolean,
    selectedColor: Color = AppColors2.itemSelectedColor(),
    normalColor: Color = Color.White,
    weights: Array<Float>,
    itemContent: @Composable BoxScope.(index: Int, item: T) -> Unit,
    itemClick: (Int) -> Unit
){
    Row(
        modifier =
        modifier
            .fillMaxWidth()
            .background(if (selected) selectedColor else normalColor)
            .padding(start = 16.dp)
            .clickableNoIndication {
                // This index is the row parameter, not the column index from the loop below, so a
                // tap anywhere in the row reports the row's position in the list.
                itemClick(index)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Inside this loop, index is shadowed by the column position. itemContent therefore
        // receives the column number (0, 1, 2 for three weights) together with the same row item,
        // and the lambda decides what each column shows from that.
        weights.forEachIndexed { index, weight ->
            Box(modifier = Modifier.weight(weight)) {
                itemContent(index, item)
            }
        }
    }
}

/**
 * Builds the title row. weights must hold at least as many entries as headerList, or
 * weights[index] throws.
 */
@Composable
fun CommonListHeaderView(
    headerList: Array<String>,
    weights: Array<Float>,
    headerHeight: Dp,
    headerColor: Color = AppColors2.headerBackground()
) {

    // An empty headerList draws nothing, leaving no header space at all rather than an empty bar
    // of headerHeight.
    if (headerList.isEmpty()) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height = headerHeight)
            .background(headerColor)
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (index in headerList.indices) {
            Text(
                text = headerList[index],
                modifier = Modifier.weight(weights[index]),
                color = AppColors2.headerTextColor(),
                textAlign = TextAlign.Start, style = AppTypography.headerTextStyle(),
            )
        }
    }
}


/**
 * This is the paged variant: it uses the same table layout, fed from LazyPagingItems and wrapped
 * in pull-to-refresh that calls onRefresh.
 */
@Composable
fun <T : Any> CommonListView(
    itemModifier: Modifier = Modifier,
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit,
    headerList: Array<String>,
    headerHeight: Dp = 38.dp,
    weights: Array<Float>,
    footer: @Composable () -> Unit = {},
    emptyContent: @Composable () -> Unit = {},
    items: LazyPagingItems<T>? = null,
    itemContent: @Composable BoxScope.(index: Int, item: T) -> Unit,
    selectedIndex: Int = 0,
    selectedColor: Color = AppColors2.listSelectedColor(),
    normalColor: Color = Color.White,
    listItemClick: (index: Int) -> Unit
) {
    val isAtTop = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    // Holds the refresh LoadState. It is null when items is null, which makes isRefreshing false.
    val refreshing = items?.loadState?.refresh

    // 确定是否应该显示刷新图标
    val isRefreshing = refreshing is LoadState.Loading && (items?.itemCount
        ?: 0 > 0)
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing)
    // Tracks whether the list rests at its very start, where only offset 0 on item 0 counts. A
    // position of item 0 at offset 12, or item 3 at offset 0, maps to false. distinctUntilChanged
    // writes the state only when the answer flips.
    LaunchedEffect(listState) {
        snapshotFlow {
            listState.firstVisibleItemScrollOffset
        }.map {
            it == 0 && listState.firstVisibleItemIndex == 0
        }.distinctUntilChanged()
            .collect {
                isAtTop.value = it
            }
    }

    // Pull-to-refresh is enabled only while isAtTop is true, so dragging down in a scrolled list
    // scrolls it instead of calling onRefresh. The spinner follows isRefreshing, so it shows only
    // when rows are already loaded.
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = onRefresh,
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
        ,
        swipeEnabled = isAtTop.value,
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }
    ) {

        Column(modifier = Modifier
            .background(Color.White)
            .padding(12.dp)
        ) {
            // The header uses the default header background, since this variant takes no
            // headerColor.
            CommonListHeaderView(headerList, weights, headerHeight)
            Box {
                // Zero loaded items, including during the first load, shows emptyContent in place
                // of the rows.
                if (items == null || items.itemCount == 0) {
                    emptyContent()
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                        state = listState
                    ) {
                        // Reading items[index] through LazyPagingItems also tells Paging which
                        // position is being shown, which is how further pages load as the user
                        // scrolls.
                        items(items.itemCount) { index ->
                            val item = items[index]
                            // A null entry, such as a placeholder not yet loaded, draws no row,
                            // but the footer below is still emitted for that index.
                            item?.let {
                                // itemModifier is applied to every row, so callers can add sizing
                                // or padding to all rows at once.
                                CommonItemContentView(
                                    modifier = itemModifier ,
                                    index = index,
                                    item = it,
                                    selected = index == selectedIndex,
                                    selectedColor = selectedColor,
                                    normalColor = normalColor,
                                    weights = weights,
                                    itemContent = (itemContent),
                                    itemClick = {
                                        listItemClick(it)
                                    }
                                )

                            }
                            footer()

                        }
                    }
                }
            }
        }
    }

}
