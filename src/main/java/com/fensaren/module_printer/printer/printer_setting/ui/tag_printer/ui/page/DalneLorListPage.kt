/*
 * Shows the printers held by DalneLorManageViewModel, choosing between two layouts on each
 * composition. With no printers, only the add-item view appears in a scrollable column. Otherwise,
 * a three-column grid of printer cells sits inside a pull-to-refresh wrapper. Pulling calls
 * refreshPrinters, and tapping a cell calls testPrint for that printer.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication

import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel

import galravex.view.DalneLorViews.addItemView
import galravex.view.DalneLorViews.listItemView

import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

import theme.AppColors2

@Composable
fun DalneLorListPage() {
    // viewModel() returns the instance scoped to the current owner, so the same view model
    // survives recomposition.
    val viewModel = viewModel<DalneLorManageViewModel>()
    val list = viewModel.printers
    if (list.isEmpty()) {
        // verticalScroll lets the add-item content scroll when it is taller than the page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground())
                .padding(16.dp)
                .clickableNoIndication {}.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            addItemView()
        }
    } else {
        // Reading loading.value here ties the refresh spinner to the view model's loading flag on
        // each recomposition.
        val state = rememberSwipeRefreshState(viewModel.loading.value)
        SwipeRefresh(
            state,
            onRefresh = {
                viewModel.refreshPrinters()
            },
            modifier = Modifier.fillMaxSize(),
            indicator = { refreshState, trigger ->
                SwipeRefreshIndicator(refreshState, trigger)
            },
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors2.pageBackground())
                    .clickableNoIndication { },
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // This check rereads viewModel.printers inside the grid builder and shows
                // EmptyView as a single cell if that read finds no printers.
                if (viewModel.printers.isEmpty()) {
                    item {
                        EmptyView()
                    }
                }
                // Each cell receives the printer's current printerStatus value, so a status change
                // redraws that cell's view.
                items(
                    items = viewModel.printers
                ) { item ->
                    listItemView(item, item.printerStatus.value) {
                        viewModel.testPrint(item)
                    }
                }
            }
        }

    }
}
