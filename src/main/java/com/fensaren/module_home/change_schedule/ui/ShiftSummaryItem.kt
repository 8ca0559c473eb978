/*
 * Renders one shift's end-of-day summary as a lazy-list item. It reads the view model's batch
 * state and combines it with the shift's start cash and counted end cash to build report data. It
 * filters that data and passes it, with staff rows, to EndOfDayReport inside a column capped at
 * 480dp wide. The isOngoing flag switches between an ongoing-shifts view and a single shift's view
 * that adds the creator, role and shift info.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import report.ShiftReportBuilder

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayReport
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Holds the inputs for one item; renderItem is an extension on LazyItemScope, so it can only be
 * called from inside a lazy list's item scope.
 */
class ShiftSummaryItem(
    private val viewModel: ShiftViewModel,
    private val shiftInfo: ShiftInfoItemModel,
    private val isOngoing: Boolean,
    private val shiftList: List<ShiftInfoItemModel>,
    private val filterEmpty: Boolean
) {
    @Composable
    fun LazyItemScope.renderItem() {
        val innerViewModel = viewModel

        // The batch state value is read during composition, so the report shows the value current
        // when this item composes.
        val batchState = innerViewModel.batchState.value
        val startCash = totalStartCash(shiftInfo, isOngoing, shiftList)
        val actualEndCash = shiftInfo.cashDrawerSummary?.actualEndCash

        // isAllState is true exactly when this is a single shift's view rather than the ongoing
        // view.
        val reportData = ShiftReportBuilder.buildReport(
            null,
            summary = batchState,
            startCash = startCash,
            actualEndCash = actualEndCash,
            isAllState = !isOngoing
        )

        val displaySections = filterReportSections(reportData, filterEmpty)
        Column(
            modifier = Modifier
                .widthIn(max = 480.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The ongoing view gets no staff rows, and a shift whose is_end is false shows a dash
            // in place of its end time.
            val staffInfoRows = if (isOngoing) emptyList() else listOf(
                stringResource(R.string.shift_staff_name) to formatCreator(shiftInfo.creator),
                stringResource(R.string.shift_start_shift) to formatDateTime(shiftInfo.startTime),
                stringResource(R.string.shift_ending_shift) to if (shiftInfo.is_end) formatDateTime(shiftInfo.endTime) else "-",
                stringResource(R.string.shift_duration) to formatDuration(shiftInfo.shiftDuration)
            )

            EndOfDayReport(
                title = if (isOngoing) {
                    stringResource(R.string.shift_summary_ongoing_shifts)
                } else {
                    formatCreator(shiftInfo.creator)
                },
                subtitle = if (isOngoing) null else shiftInfo.role,
                reportData = displaySections,
                sectionTitle = if (isOngoing) null else stringResource(R.string.shift_shift_info),
                staffInfoRows = staffInfoRows
            )

            // Bottom padding
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
