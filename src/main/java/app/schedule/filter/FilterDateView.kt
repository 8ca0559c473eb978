/*
 * Shows a date-range filter row whose start and end labels open date picker dialogs kept in a
 * shared ShiftViewModel, and stores the picked dates in that view model's shiftStartDate and
 * shiftEndDate states. FilterDateView reads those states to choose placeholders, colors and
 * whether a clear icon appears. SelectTime, composed beneath the row, builds the start picker once
 * and stores it in job. Picking a start date builds a new end picker through createEndDatePicker,
 * stores it in detailJob and shows it at once, so the end picker's lower bound follows the chosen
 * start. Both pickers end at the current moment.
 */
package app.schedule.filter

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.common.util.StringResourceUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dialog2.TitledDatePickerDialog
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@Composable
fun FilterDateView(startTimeValue: String, endTimeValue: String) {
    // Both this function and SelectTime call viewModel() under the same owner and get the same
    // instance, which is how the dialogs built in SelectTime reach these click handlers.
    val shiftViewModel: ShiftViewModel = viewModel()
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(
            modifier = Modifier
                .padding(start = 19.dp, top = 24.dp, end = 19.dp, bottom = 24.dp)
                .height(32.dp)
                .background(color = AppColors.filterBackground(), shape = AppShapes.fieldShape()),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_shift_data_select),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // A blank start shows the Start placeholder in hint color, and a picked one shows
                // the stored text in primary color.
                Text(
                    text = shiftViewModel.shiftStartDate.value.ifBlank { "Start" },
                    modifier = Modifier
                        .width(71.dp)
                        .clickableNoIndication {
                            // job stays null until SelectTime's AndroidView factory has run, so a
                            // tap before then does nothing.
                            shiftViewModel.job?.show()
                        },
                    style = AppTypography.bodyText().copy(
                        color = if (shiftViewModel.shiftStartDate.value.isBlank()) AppColors.hintText() else AppColors.primaryText()
                    ),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "-",
                    style = AppTypography.bodyText().copy(
                        color = AppColors.hintText()
                    )
                )
                Text(
                    text = shiftViewModel.shiftEndDate.value.ifBlank { "End" },
                    modifier = Modifier
                        .width(71.dp)
                        .clickableNoIndication {
                            // detailJob only exists after a start date has been picked, and this
                            // check keeps the end picker closed while the start is blank, for
                            // example after the clear icon has reset both values.
                            if (shiftViewModel.shiftStartDate.value.isNotBlank())
                                shiftViewModel.detailJob?.show()
                        },
                    style = AppTypography.bodyText().copy(
                        color = if (shiftViewModel.shiftEndDate.value.isBlank()) AppColors.hintText() else AppColors.primaryText()
                    ),
                    textAlign = TextAlign.Center
                )
                // This uses isNotEmpty instead of the isBlank checks above, so the icon appears as
                // soon as either state holds any text.
                if (shiftViewModel.shiftStartDate.value.isNotEmpty() || shiftViewModel.shiftEndDate.value.isNotEmpty()) {
                    Image(
                        painter = painterResource(R.drawable.ic_bill_list_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .clickableNoIndication {
                                // Only the states are cleared. The dialogs in job and detailJob
                                // stay as they were built, including the end picker's minimum from
                                // the last start choice.
                                shiftViewModel.shiftStartDate.value = ""
                                shiftViewModel.shiftEndDate.value = ""
                            }
                    )
                }
            }
        }
        SelectTime()
    }
}

/**
 * An empty FrameLayout is hosted only to get a Context for building the start picker, and the
 * factory runs when the view is first created, not on each recomposition.
 */
@Composable
fun SelectTime() {
    val shiftViewModel: ShiftViewModel = viewModel()
    val calendar = Calendar.getInstance()
    // The calendar holds the current instant in the app's timezone and supplies the dialog's
    // initially selected year, month and day.
    calendar.timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())
    AndroidView(factory = { context ->
        val view = FrameLayout(context)
        shiftViewModel.job = TitledDatePickerDialog(
            context, R.style.dialog_date, { _, year, month, dayOfMonth ->
                shiftViewModel.shiftStartDate.value = String.format(
                    "%s-%s-%s %s", year, month + 1, dayOfMonth, "00:00:00"
                ).substring(0, String.format(
                    "%s-%s-%s %s", year, month + 1, dayOfMonth, "00:00:00"
                ).indexOf("00"))
                // Example of the stored start text: year 2024, zero-based month 4 and day 3 format
                // to "2024-5-3 00:00:00". The first "00" is at index 9, so the value kept is
                // "2024-5-3 ", unpadded. A new end picker is built here because its minimum date
                // is fixed when it is created.
                shiftViewModel.detailJob = createEndDatePicker(
                    context,
                    shiftViewModel.shiftStartDate,
                    shiftViewModel.shiftEndDate
                )
                // The end picker opens right from the start picker's callback, so one start choice
                // leads straight into choosing the end.
                shiftViewModel.detailJob?.show()
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        shiftViewModel.job?.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            StringResourceUtils.getString2(R.string.common_reset)
        ) { _, _ ->
            shiftViewModel.shiftStartDate.value = ""
            // This Reset clears both dates, while the end picker's Reset clears only the end.
            shiftViewModel.shiftEndDate.value = ""
        }
        shiftViewModel.job?.datePicker?.let {
            // The range stops at the current moment, so future dates cannot be picked.
            it.maxDate = Date().time
            calendar.time = Date()
            // Steps back three calendar months from now. Calendar clamps the day, so May 31
            // becomes February 28 or 29.
            calendar.add(Calendar.MONTH, -3)
            it.minDate = TimezoneDateManager.dateToMillis(calendar.time)
        }
        shiftViewModel.job?.setTitle(StringResourceUtils.getString2(R.string.common_start_time))
        view
    })
}

/**
 * Builds an end-date picker without showing it and writes the picked date into endTime in the same
 * truncated format as the start picker. startTime is read only once, here, to set the lower bound.
 */
fun createEndDatePicker(
    context: Context,
    startTime: MutableState<String>,
    endTime: MutableState<String>
): TitledDatePickerDialog {
    val calendar = Calendar.getInstance()
    calendar.timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())
    val datePickerDialog = TitledDatePickerDialog(
        context, R.style.dialog_date, { _, year, month, dayOfMonth ->
            endTime.value = String.format(
                "%s-%s-%s %s", year, month + 1, dayOfMonth, "00:00:00"
            ).substring(0, String.format(
                "%s-%s-%s %s", year, month + 1, dayOfMonth, "00:00:00"
            ).indexOf("00"))
        },
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH]
    )
    // Reset here clears only endTime and leaves the start date in place.
    datePickerDialog.setButton(
        DialogInterface.BUTTON_NEUTRAL,
        StringResourceUtils.getString2(R.string.common_reset)
    ) { _, _ ->
        endTime.value = ""
    }
    datePickerDialog.datePicker.let {
        // Today is the upper limit. The lower limit is computed only now and does not follow later
        // changes to startTime.
        it.maxDate = Date().time
        calendar.time = Date()
        calendar.add(Calendar.MONTH, -3)
        // without a start date the range falls back to the last three months
        it.minDate = if (startTime.value.isBlank()) TimezoneDateManager.dateToMillis(calendar.time) else
            TimezoneDateManager.stringToMillis(startTime.value, "yyyy-MM-dd")
    }
    // The caller decides when to show the returned dialog, and SelectTime keeps it in detailJob.
    datePickerDialog.setTitle(StringResourceUtils.getString2(R.string.common_end_time))
    return datePickerDialog
}
