/*
 * Chooses between a scrollable shift list and an empty view, based only on whether the view
 * model's shift list has entries, so a non-null current shift alone does not show the list. When
 * entries exist, a top-aligned column fills the available size above the scaffold's bottom padding
 * and hosts a scrollbar-wrapped lazy panel that shares the given list state.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftColumnContent(
    private val viewModel: ShiftViewModel,
    private val state: LazyListState,
    private val ixriToViewModel: IxriToViewModel,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        if (viewModel.shiftList.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .padding(bottom = paddingValues.calculateBottomPadding())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Scrolling is enabled only with two or more shifts; with exactly one entry
                // canScroll is false.
                CommonLazyColumnScrollbar(
                    state = state,
                    isBottom = true,
                    canScroll = viewModel.shiftList.size > 1,
                ) { ShiftLazyColumnPanel(state, viewModel, ixriToViewModel)() }
            }
        } else {
            // The empty view still gets the bottom padding, so it clears the same bottom inset as
            // the list.
            EmptyCurrentShiftView(paddingValues.calculateBottomPadding())
        }
    }
}
