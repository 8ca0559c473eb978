/*
 * Shows a closeable dialog with details of the shift currently selected in ShiftViewModel, and
 * draws nothing while no shift is selected. Dialog reads the selected shift and the payFlagVisible
 * flag from the view model. It stacks a ShiftInfo header, a dashed divider, and a Scaffold whose
 * content is ShiftDetailView and whose bottom bar is HaveCurrentShiftBottomView. ShiftInfo builds
 * the header from the shift's creator, duration and start or end time, and renders each label and
 * value pair through InfoRow.
 */
package app.schedule.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.format.TimezoneDateManager
import app.print2.DurationFormatter
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.CommonDashDivider

/**
 * One-line "label : value" pair with a fixed 16dp height; a value that does not fit its 140dp slot
 * is cut off with an ellipsis.
 */
@Composable
fun InfoRow(name: String, value: String) {
    Row(
        modifier = Modifier.height(16.dp).background(Color.White),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = "$name :",
            style = AppTypography.infoLabelStyle().copy(color = AppColors2.labelTextColor()),
        )
        Text(
            value,
            modifier = Modifier
                .width(140.dp)
                .padding(start = 4.dp),
            style = AppTypography.infoValueStyle().copy(color = AppColors2.valueTextColor()),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis
        )
    }

}

@Composable
fun Dialog() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the flag and
    // the selection are shared with other composables under that owner.
    val viewModel: ShiftViewModel = viewModel()
    // With no selected shift the function returns before composing the dialog, so setting
    // payFlagVisible alone shows nothing.
    val selectedShift = viewModel.selectedShiftState.value ?: return

    // Visibility is driven by payFlagVisible, and dismissing clears that flag; the dialog height
    // is kept between 400dp and 438dp.
    CommonCloseableDialog(
        modifier = Modifier.width(566.dp)
            .heightIn(min = 400.dp, max = 438.dp),
        showDialog = viewModel.payFlagVisible,
        onDismissRequest = {
            viewModel.payFlagVisible = false
        }
    ) {
        Column(
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ShiftInfo(selectedShift)
            CommonDashDivider(Modifier.padding(top = 16.dp, bottom = 16.dp))

            // weight(1f) gives the Scaffold whatever height the header and divider leave. Its
            // bottom padding is passed to ShiftDetailView so the details are not hidden behind the
            // bottom bar.
            Scaffold(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .weight(1f)
                    .fillMaxHeight(),
                bottomBar = {
                    HaveCurrentShiftBottomView(selectedShift.is_end(), selectedShift.id)
                }
            ) { padding ->
                ShiftDetailView(selectedShift, padding.calculateBottomPadding())
            }
        }
    }
}


@Composable
fun ShiftInfo(shiftInfo: ShiftInfoItemModel, isSimple: Boolean = false) {
    // An ended shift shows its end time and the "ending shift" label, and any other shift shows
    // its start time and the "start shift" label.
    val payTime = if (shiftInfo.is_end()) shiftInfo.endTime else shiftInfo.startTime
    val dateTimeLabel = if (shiftInfo.is_end()) {
        stringResource(id = R.string.shift_ending_shift)
    } else {
        stringResource(id = R.string.shift_start_shift)
    }

    // The simple variant drops the 40dp side padding so the header can sit flush inside a narrower
    // container.
    Column(
        modifier = Modifier
            .padding(horizontal = if (isSimple) 0.dp else 40.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same staff icon is used whether the shift has ended or not.
            val staffIconRes: Int = R.drawable.ic_start_shift_staff_icon
            Image(
                painter = painterResource(staffIconRes),
                contentDescription = null,
                modifier = Modifier.size(40.dp)
            )

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // A null creator renders as an empty line rather than failing.
                Text(
                    text = shiftInfo.creator ?: "",
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor()),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // shiftDuration is treated as milliseconds and reduced to whole minutes with
                    // integer division. For example, 5,400,000 ms becomes 5,400 s and then 90 min,
                    // 119,999 ms truncates to 1 min, and a null duration counts as 0.
                    InfoRow(stringResource(R.string.shift_shift_duration),
                        DurationFormatter.formatDuration((shiftInfo.shiftDuration ?: 0L) / 1000 /60).orEmpty())
                    // In full mode the date-time pair sits beside the duration on one row.
                    if (!isSimple) {
                        // A missing time is formatted as 0 milliseconds rather than skipped.
                        InfoRow(dateTimeLabel, TimezoneDateManager.formatMillis(payTime ?: 0, pattern = "yyyy-MM-dd HH:mm"))
                    }
                }

                // In simple mode the date-time pair moves to its own row below the duration.
                if (isSimple) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        InfoRow(dateTimeLabel, TimezoneDateManager.formatMillis(payTime ?: 0, pattern = "yyyy-MM-dd HH:mm"))
                    }
                }
            }
        }
    }
}
