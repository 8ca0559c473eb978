/*
 * Builds a paged, pull-to-refresh table in Compose: a header row, then one row per paging item, or
 * an empty view when there is nothing to show. Column widths come from one weights array that both
 * CommonListHeaderView and CommonItemContentView turn into Row weights, so header cells and item
 * cells line up only while both receive the same array. CommonListView owns the scroll state and
 * derives refresh and top-of-list flags from it and from the paging load state. It hands each
 * loaded item to CommonItemContentView, which calls the caller's itemContent once per column. Row
 * taps report the row index through listItemClick, and highlighting follows only the selectedIndex
 * the caller passes in.
 */
package com.fensaren.module_order_list.unpaid.ui.view.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.fensaren.module_order_list.R
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.ext.clickableNoIndication
import order.unpaid.view.UnPaidLeftView
import app.list.singletons.CommonListSingletons
import theme.AppColors2
import theme.AppTypography
import ui.swiperefresh.DishItemView

/**
 * Lays out one row as weights.size boxes; itemContent gets the column index as its first argument,
 * not the row index, while itemClick gets the row index. With weights [1f, 2f] it draws two cells,
 * the second twice as wide, calling itemContent(0, item) and then itemContent(1, item).
 */
@Composable
fun <T> CommonItemContentView(
    index: Int,
    item : T,
    height : Dp,
    selected : Boolean,
    selectedBackground : Color = AppColors2.itemSelectedBackground(),
    background : Color = Color.White,
    weights: Array<Float>,
    itemContent: @Composable BoxScope.(Int, T) -> Unit,
    itemClick: (index : Int) -> Unit,
) {
    // The 16.dp start padding is the same as in the header row, which keeps item cells under their
    // header titles.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(if(selected) selectedBackground else background)
            .padding(start = 16.dp)
            .clickableNoIndication {
                itemClick(index)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        weights.indices.forEach{
            Box(Modifier.weight(weights[it], true)) {
                itemContent( it, item)
            }
        }
    }
}
/**
 * Fixed layout of an image and a hint line, aligned to the top with a 110.dp gap above the image.
 */
@Composable
fun CommonListEmptyView() {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(id = R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 110.dp)
                .width(160.dp)
                .height(124.dp),
        )
        Text(text = stringResource(id = R.string.order_no_yet),
            modifier = Modifier
                .padding(top = 11.dp), style = AppTypography.hintTextStyle().copy(
                color = AppColors2.secondaryText(),
            ))
    }
}
@Composable
fun CommonListHeaderView(
    headerList: Array<String>,
    weights: Array<Float>,
    height: Dp,
) {
    // An empty header array draws nothing, so no header height is reserved above the list.
    if(headerList.isEmpty())
        return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(AppColors2.headerBackground())
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weights is indexed by header position, so it must hold at least headerList.size entries;
        // any extra weights are unused here but still shape the item rows.
        headerList.indices.forEach {
            Text(
                text = headerList[it],
                modifier = Modifier.weight(weights[it], true),
                color = AppColors2.secondaryText(),
                textAlign = TextAlign.Start,
                style = AppTypography.headerTextStyle(),
            )
        }
    }
}
/**
 * onRefresh is forwarded to the swipe container, and listItemClick receives the tapped row index.
 */
@Composable
fun <T:Any> CommonListView(
    onRefresh : () -> Unit,
    headerList: Array<String>,
    headerHeight : Dp = 38.dp,
    weights : Array<Float>,
    itemPlaceholder : @Composable () -> Unit = CommonListSingletons.instance.progressLambda,
    emptyContent : @Composable () -> Unit = CommonListSingletons.instance.commonListLambda,
    items : LazyPagingItems<T>? = null,
    itemContent: @Composable BoxScope.(Int, T) -> Unit,
    selectedIndex : Int = 0,
    selectedBackground : Color = AppColors2.listSelectedBackground(),
    background : Color = Color.White,
    itemHeight: Dp = 65.dp,
    listItemClick: (index : Int) -> Unit,
) {
    val topState = remember {
        mutableStateOf(true)
    }
    val listState = rememberLazyListState()
    // True only while a refresh is loading and some items already exist. On the first load
    // itemCount is 0, so the indicator stays off and the empty branch below is drawn instead. On a
    // pull-down with 20 rows it stays true until the refresh finishes.
    val refreshing = items?.loadState?.refresh is LoadState.Loading && items.itemCount > 0
    val swipeState = DishItemView.rememberSwipeRefreshState(
        refreshing = refreshing,
    )
    // Keyed on the remembered listState, so the collector starts once and runs until this
    // composable leaves composition. The list counts as at the top only when both the index and
    // the offset are 0. distinctUntilChanged writes topState only when that changes, not on every
    // scroll pixel.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { it == 0 && listState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect { top ->
                // 在这里处理 top 值的变化
                topState.value = top

            }
    }
    // top is read from topState during composition, so each change in it recomposes this call.
    DishItemView.SwipeRefresh(
        state = swipeState,
        onRefresh = { onRefresh() },
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        top = topState.value,
        scrollbarLambda = CommonListSingletons.instance.scrollbarLambda
    ) {
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            UnPaidLeftView()
            /*header*/
            CommonListHeaderView(
                headerList = headerList,
                weights = weights,
                height = headerHeight
            )
            Box(
                modifier = Modifier
            ) {
                // A null items reference and an empty snapshot both show emptyContent, and so does
                // the first load before any page arrives.
                if(items == null || items.itemCount == 0){
                    emptyContent()
                }else{
                    /*用户Item*/
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState
                    ){
                        // Reading items[index] is what lets paging fetch further pages. A null
                        // entry (not loaded yet) draws itemPlaceholder for that index.
                        items(items.itemCount){ index->
                            items[index]?.let { item->
                                CommonItemContentView(index, item,itemHeight,index == selectedIndex,selectedBackground,background,weights, itemContent,listItemClick)
                            } ?: itemPlaceholder()
                        }
                    }
                }
            }
        }
    }
}
