package com.fensaren.module_home.change_schedule

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.schedule.filter.SettlementListHeaderView
import app.schedule.filter.SettlementListItemView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import ui.common.CommonDivider
import ui.common.LoadingWithText
import ui.common.TitleBar

/**
 * The settlement history screen: the transactions not settled yet (table or call number, auth
 * code, status, amount, device, tips, time, error), page by page, under their column headers.
 * While the view model shows a message (loading) it covers the list; the pager exists once the
 * message has cleared.
 */
@Composable
fun settlementHistoryListScreen() {
    val viewModel = viewModel<SettlementHistoryViewModel>()
    val activity = LocalContext.current as? Activity
    val message = viewModel.messageState.value
    Scaffold(
        modifier = Modifier.fillMaxSize().background(Color.White),
        topBar = {
            TitleBar(title = stringResource(R.string.settlement_history), onBack = { activity?.finish() })
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val pagingFlow = viewModel.pagingFlow
            if (message.isBlank() && pagingFlow != null) {
                val items = pagingFlow.collectAsLazyPagingItems()
                Column(modifier = Modifier.background(Color.White).padding(12.dp)) {
                    SettlementListHeaderView()
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())
                    ) {
                        items(items.itemCount) { index ->
                            items[index]?.let {
                                SettlementListItemView(item = it)
                                CommonDivider()
                            }
                        }
                    }
                }
            }
            if (message.isNotBlank()) {
                LoadingWithText(message)
            }
        }
    }
}
