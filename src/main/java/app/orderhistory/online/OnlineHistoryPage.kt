/*
 * Shows the online order history screen only after the view model reports its load as completed,
 * and shows nothing before that. Inside, it collects the view model's paging flow into lazy paging
 * items and stores them back on the view model. The layout is a tab bar, a horizontal divider,
 * then a row holding the list, a vertical divider and the detail pane.
 */
package app.orderhistory.online

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import com.fensaren.module_order_list.history.online.ui.list.OnlineHistoryListView
import history.filter.OnlineTabView
import instore.history.ui.OnlineHistoryDetailView
import theme.AppColors
import ui.common.CommonDivider

/**
 * 线上订单历史页面入口
 */
@Composable
fun OnlineHistoryPage(viewModel: OnlineHistoryViewModel) {

    val loadState = viewModel.getLoadState()

    // Any state other than Completed returns before emitting UI, so the page stays empty while
    // loading or on failure.
    if(loadState != LoadState.Completed) return

    Column(
        modifier = Modifier.wrapContentWidth().fillMaxHeight()
            .background(AppColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The paging flow may be absent; the view model then receives null items.
        val pagingItems = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
        // Reassigned on every recomposition, so the view model always holds the current
        // collection, or null when no flow exists.
        viewModel.pagingItems = pagingItems

        OnlineTabView(viewModel)
        CommonDivider(
            Modifier.fillMaxWidth().height(1.dp)
        )

        Row(
            modifier = Modifier.fillMaxSize()
                .background(AppColors.background),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            OnlineHistoryListView(viewModel)
            CommonDivider(
                Modifier.fillMaxHeight().width(1.dp)
            )
            // Takes no arguments, so it gets no view-model state from this page.
            OnlineHistoryDetailView()
        }
    }
}
