/*
 * Shows waiter-call requests in a three-column grid with pull-to-refresh, but only after the view
 * model reports that loading has completed. The paging flow is collected into lazy paging items
 * and stored back on viewModel.listItems. The empty check, the grid and the batch dialog all read
 * items from there. A LaunchedEffect tracks whether the grid sits exactly at its top, and the
 * swipe gesture is enabled only then. Unhandled items pass their record id to upDateRecord, and
 * the confirm action of the batch dialog sends every listed record id to batchHandle.
 */
package com.fensaren.module_home.call_waiter.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.fenvetix.ui2.FenveTixSingletons
import app.fenvetix.ui2.HandledItemView
import app.fenvetix.ui2.ToHandleItemView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import ui.common.EmptyStateView
import ui.common.commonDialog
import app.ext.clickableNoIndication
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppShapes
import theme.AppTypography
import app.common.util.StringResourceUtils

@Composable
fun FenveTixContentView(
) {
    // 获取 ViewModel
    val viewModel: FenveTixViewModel = viewModel()

    // 检查页面是否已完成加载，如果未完成则不渲染内容
    if (viewModel.loadState.value != LoadState.Completed) {
        // This return comes before the remember calls below, so the dialog flag, grid scroll state
        // and top-of-list flag are only created once loading has completed.
        return
    }

    // Controls whether the batch confirmation dialog is visible. The floating button sets it, and
    // confirm, cancel and dismiss all clear it.
    val dialogState = remember { mutableStateOf(false) }

    // 状态管理
    val listScrollState = rememberLazyGridState()

    // If pagingData is null, listItems becomes null. The empty check below then compares null with
    // 0, which is false, so an empty grid renders instead of the empty-state view.
    val pagingData = viewModel.pagingData?.collectAsLazyPagingItems()
    // This is reassigned on every recomposition, so the view model holds the same paging items
    // that this composable renders.
    viewModel.listItems = pagingData
    val isScrollAtTop = remember { mutableStateOf(true) }

    // Only the refresh load state drives the indicator. Append loads at the end of the list do not
    // show the swipe spinner.
    val isRefreshing = viewModel.listItems?.loadState?.refresh is androidx.paging.LoadState.Loading
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)


    // 列表处于顶部时才允许下拉刷新
    LaunchedEffect(listScrollState) {
        // The offset alone is not enough. For example, index 6 with offset 0 is a later row
        // aligned to the top and maps to false. The index is read inside map, so it is checked
        // each time the offset changes.
        snapshotFlow { listScrollState.firstVisibleItemScrollOffset }
                .map { offset ->
                    offset == 0 && listScrollState.firstVisibleItemIndex == 0
                }
            .distinctUntilChanged()
            .collect { it ->
                isScrollAtTop.value = it
            }
    }

    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            viewModel.refreshList()
        },
        indicator = FenveTixSingletons.fenveTixContent,
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = isScrollAtTop.value,
    ) {
        // An item count of exactly 0 shows the empty state. Any count above 0 shows the grid.
        if (viewModel.listItems?.itemCount == 0 ) {
            EmptyStateView(
                iconRes = R.drawable.ic_empty_normal,
                text = StringResourceUtils.getTranslatedString(R.string.no_service_request_yet)
            )
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color.White)) {


                // With three fixed columns, indices 0–2 fill the first row, 3–5 the second, and so
                // on.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = listScrollState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 40.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    viewModel.listItems?.run {
                        items(this.itemCount) { index ->
                            val status = this@run[index]?.status
                            // Items whose status is neither "unhandled" nor "handled" still take
                            // an index but draw nothing in their cell.
                            if (status == "unhandled") {
                                ToHandleItemView(
                                    this@run[index]?.tableNum,
                                    this@run[index]?.requestOption,
                                    this@run[index]?.createAt ?: 0L
                                ) { // handle
                                    // A missing record id is sent as an empty string.
                                    viewModel.upDateRecord(
                                        this@run[index]?.recordId ?: ""
                                    )
                                }
                            } else if (status == "handled") {
                                HandledItemView(
                                    this@run[index]?.tableNum,
                                    this@run[index]?.requestOption,
                                    this@run[index]?.createAt ?: 0L,
                                    this@run[index]?.handlerName
                                )
                            }
                        }
                    }
                }

                // The batch button depends on the view model's status value, not on the statuses
                // of the items shown.
                if (viewModel.status.value == "unhandled") {
                    Box(
                        modifier = Modifier
                            .padding(bottom = 24.dp, end = 40.dp)
                            .size(width = 124.dp, height = 56.dp)
                            .align(Alignment.BottomEnd)
                            .clip(AppShapes.medium)
                            .background(Color(0x66000000))
                            .clickableNoIndication {
                                // This only opens the confirmation dialog. Batch handling runs
                                // from onConfirm.
                                dialogState.value = true
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement  = Arrangement.spacedBy(8.dp)) {
                            Image(
                                painter = painterResource(R.drawable.ic_handle_all),
                                contentDescription = null,
                                modifier = Modifier.size(22.dp)
                            )
                            Text(
                                text = stringResource(R.string.call_waiter_mark_as_handled),
                                style = AppTypography.button.copy(color = Color.White)
                            )
                        }

                    }
                }
            }
        }
    }


    // The dialog sits outside SwipeRefresh, so it shows over the whole content whichever branch
    // rendered.
    commonDialog(
        visible = dialogState.value,
        message = StringResourceUtils.getTranslatedString(R.string.batch_handle_tips),
        onConfirm = {
            dialogState.value = false

            val list = mutableListOf<String>()

            viewModel.listItems?.run {
                // This loop covers every item counted so far, whatever its status. A null item
                // adds an empty string. Indexing LazyPagingItems reports the access to Paging,
                // which can load further pages just as scrolling does.
                for (index in 0 until this.itemCount) {
                    list.add(this[index]?.recordId ?: "")
                }
            }

            viewModel.batchHandle(list)
        },
        onCancel = {
            dialogState.value = false
        }, onDismissRequest = {
            dialogState.value = false
        })
}
