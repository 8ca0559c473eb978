package com.fensaren.module_home.attendance.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.home.navigation.AttendanceNavigator
import attendance.ui.AttendanceListItemView
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceActivity
import com.fensaren.module_home.attendance.AttendanceListActivity
import com.fensaren.module_home.attendance.AttendanceViewModel
import com.fensaren.module_common.model.LoadState
import ui.common.TitleBar

/**
 * The attendance screens' top bar: the title and, on the attendance screens of their own (not
 * the list embedded in another page), a back arrow that closes the screen.
 */
@Composable
fun AttendanceTopBarView() {
    val activity = LocalContext.current as? Activity
    val ownScreen = activity is AttendanceActivity || activity is AttendanceListActivity
    TitleBar(
        title = stringResource(R.string.attendance),
        back = ownScreen,
        onBack = { activity?.finish() },
    )
}

/**
 * The staff of the shop as cards (clocked in or out, time worked), page by page from the view
 * model's pager; a card opens that staff member's attendance clock.
 */
@Composable
fun AttendanceListView() {
    val viewModel = viewModel<AttendanceViewModel>()
    // The pager is made by the time initLoadState turns Completed; reading the state redraws the view then.
    if (viewModel.initLoadState.value != LoadState.Completed) return
    val pagingData = viewModel.pagingData ?: return
    val items = pagingData.collectAsLazyPagingItems()
    // The view model refreshes the list through the items being shown.
    viewModel.pagingItems = items
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(items.itemCount) { index ->
            val model = items[index] ?: return@items
            Box(contentAlignment = Alignment.Center) {
                AttendanceListItemView(model) {
                    AttendanceNavigator.openAttendance(model.user_id.orEmpty())
                }
            }
        }
    }
}

/** The attendance list screen: the top bar over the staff list. */
@Composable
fun AttendanceListPage() {
    Scaffold(topBar = { AttendanceTopBarView() }) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            AttendanceListView()
        }
    }
}
