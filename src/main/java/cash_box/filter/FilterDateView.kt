/*
 * Renders a date-range filter whose start and end labels read viewModel.startTime and
 * viewModel.endTime and open date picker dialogs stored on the shared CashBoxViewModel. SelectTime
 * adds an empty FrameLayout whose view factory builds the start dialog, so that dialog exists only
 * after SelectTime has been composed. Picking a start date writes startTime, then builds and shows
 * a new end dialog whose minimum follows that start. Picking an end date writes endTime and calls
 * refresh. Both pickers stop at today and reach back about three months.
 */
package cash_box.filter

import android.content.Context
import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.module_common.ext.click
import com.fensaren.module_common.ui.view.dialog.DatePickerDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import app.format.TimezoneDateManager
import app.utils.ResourceHelper
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each label shows placeholder text in the hint color while its state is blank, and otherwise the
 * picked value in the primary color.
 */
@Composable
fun FilterDateView() {
    // Both composables resolve the view model against the same LocalViewModelStoreOwner, so they
    // share one CashBoxViewModel instance; composing with no owner throws IllegalStateException.
    val viewModel = viewModel<CashBoxViewModel>(
        LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.common_date),
            style = AppTypography.body().copy(color = AppColors.textPrimary())
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The inner row needs 12dp padding on each side plus 108 + 30 + 108 + 16 dp, which is
        // 286dp, so 12dp of the 298dp box stays empty at the end.
        Box(
            modifier = Modifier
                .height(32.dp)
                .width(298.dp)
                .border(1.dp, AppColors.borderColor(), AppShapes.borderShape()),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                val startTime = viewModel.startTime
                // Reading startTime.value during composition subscribes this row, so a dialog
                // callback that assigns it redraws the label.
                val startTimeValue = startTime.value.ifBlank { stringResource(id = R.string.common_start) }
                val startTimeColor = if (startTime.value.isBlank()) AppColors.textHint() else AppColors.textPrimary()
                Text(
                    text = startTimeValue,
                    modifier = Modifier
                        .width(108.dp)
                        .click {
                            // Does nothing while startDateDialog is null, that is, before
                            // SelectTime's factory has run.
                            showStartDialog(viewModel)
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = startTimeColor),
                )
                Text(
                    text = "-",
                    modifier = Modifier.width(30.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = AppColors.textHint()),
                )
                val endTime = viewModel.endTime
                val endTimeValue = endTime.value.ifBlank { stringResource(id = R.string.common_end) }
                val endTimeColor = if (endTime.value.isBlank()) AppColors.textHint() else AppColors.textPrimary()
                Text(
                    text = endTimeValue,
                    modifier = Modifier
                        .width(108.dp)
                        .click {
                            showEndDialog(viewModel)
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = endTimeColor),
                )
                Spacer(modifier = Modifier)
                Image(
                    painter = painterResource(id = R.drawable.ic_date_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .click {
                            // The icon opens the same dialog as the start label, so the range is
                            // always entered from the start side.
                            showIconDialog(viewModel)
                        }
                )
            }
        }
        // Must stay in the composition because its view factory is what creates startDateDialog;
        // it adds only an empty FrameLayout to the row.
        SelectTime()
    }
}

@Composable
fun SelectTime() {
    val viewModel = viewModel<CashBoxViewModel>(
        LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )
    // The factory reads the current year, month and day for the picker's first selection, then
    // moves the same instance back to set the minimum.
    val calendar = Calendar.getInstance()
    // The factory runs once, when the view is first created, so later recompositions build no new
    // dialog and ignore their fresh Calendar.
    AndroidView(factory = {
        createStartPickerLayout(viewModel, calendar, it)
    })
}

private fun showStartDialog(viewModel: CashBoxViewModel) {
    viewModel.startDateDialog?.show()
}

// The end date can only be picked once a start date is set
private fun showEndDialog(viewModel: CashBoxViewModel) {
    // In this file endDateDialog is first assigned in onStartDateSet; SelectTime's factory only
    // rebuilds an existing one. If the start was set only by
    // reset, the tap does nothing even though startTime is filled.
    if (viewModel.startTime.value.isBlank()) return
    viewModel.endDateDialog?.show()
}

private fun showIconDialog(viewModel: CashBoxViewModel) {
    viewModel.startDateDialog?.show()
}

/**开始时间*/
private fun createStartPickerLayout(viewModel: CashBoxViewModel, calendar: Calendar, startContext: Context): FrameLayout {
    // The layout has no children; its creation is what gives the dialog a view Context to use.
    return FrameLayout(startContext).apply {
        // Opens on today because calendar has not been changed yet at this point.
        viewModel.startDateDialog = DatePickerDialog(
            startContext,
            R.style.dialog_date,
            { picker: DatePicker, year: Int, month: Int, day: Int ->
                onStartDateSet(viewModel, startContext, picker, year, month, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The neutral button does not clear the range; onStartReset sets both ends to today.
        viewModel.startDateDialog?.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            ResourceHelper.getString(R.string.common_reset)
        ) { di: DialogInterface, which: Int ->
            onStartReset(viewModel, di, which)
        }
        // Only dates from the last three months up to today can be picked
        viewModel.startDateDialog?.datePicker?.let {
            it.maxDate = Date().time
            // It is safe to overwrite calendar here because its date fields were already passed to
            // the dialog above.
            calendar.time = Date()
            calendar.add(Calendar.MONTH, -3)
            // Calendar.add clamps the day: going three months back from the 31st into a 30-day
            // month lands on the 30th.
            it.minDate = TimeUtils.date2Millis(calendar.time)
        }
        viewModel.startDateDialog?.setTitleText(ResourceHelper.getString(R.string.common_start_time))
        if (viewModel.endDateDialog != null) {
            viewModel.endDateDialog = createEndDatePicker(startContext, viewModel.startTime, viewModel.endTime, viewModel)
        }
    }
}

private fun onStartDateSet(
    viewModel: CashBoxViewModel,
    startContext: Context,
    picker: DatePicker,
    year: Int,
    month: Int,
    day: Int
) {
    // DatePicker months are zero-based, hence the +1. Fields are not zero-padded, so month index 2
    // and day 5 give "-3-5" before the time part.
    val time = String.format("%s-%s-%s 00:00:00", year, month + 1, day)
    // Keep only the date part
    viewModel.startTime.value = time.substring(0, time.indexOf("00"))
    // The end dialog is rebuilt on every start pick so its minimum follows the newest start, and
    // the previous end dialog is dropped.
    viewModel.endDateDialog = createEndDatePicker(startContext, viewModel.startTime, viewModel.endTime, viewModel)
    // Showing it at once chains start into end. refresh runs only after an end date is chosen.
    viewModel.endDateDialog?.show()
}

private fun onStartReset(viewModel: CashBoxViewModel, di: DialogInterface, which: Int) {
    // Today is formatted as yyyy-MM-dd in the default locale, so it is zero-padded, unlike picked
    // dates.
    viewModel.startTime.value = TimeUtils.date2String(Date(), TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault()))
    // This makes the range a single day and reloads straight away.
    viewModel.endTime.value = viewModel.startTime.value
    viewModel.refresh()
}

/**结束时间*/
fun createEndDatePicker(
    context: Context, startTime: MutableState<String>, endTime: MutableState<String>, viewModel: CashBoxViewModel
): DatePickerDialog {
    // Only its current year, month and day are used for the first selection, before it is moved
    // back three months.
    val calendar = Calendar.getInstance()
    val datePickerDialog = DatePickerDialog(
        context,
        R.style.dialog_date,
        { picker: DatePicker, year: Int, month: Int, day: Int ->
            onEndDateSet(endTime, viewModel, picker, year, month, day)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )

    // End reset clears only endTime and does not call refresh, so the data keeps its last filter
    // until the next pick.
    datePickerDialog.setButton(
        DialogInterface.BUTTON_NEUTRAL,
        ResourceHelper.getString(R.string.common_reset)
    ) { di: DialogInterface, which: Int ->
        onEndReset(endTime, di, which)
    }
    val datePicker = datePickerDialog.datePicker
    datePicker.maxDate = Date().time
    calendar.time = Date()
    calendar.add(Calendar.MONTH, -3)
    // The end date cannot be before the start date
    datePicker.minDate = if (startTime.value.isBlank())
        // With no start, the end picker falls back to the same three-month floor as the start
        // picker.
        TimeUtils.date2Millis(calendar.time)
    else TimeUtils.string2Millis(startTime.value.trim(), TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault()))
    datePickerDialog.setTitleText(ResourceHelper.getString(R.string.common_end_time))
    return datePickerDialog
}

private fun onEndDateSet(
    endTime: MutableState<String>,
    viewModel: CashBoxViewModel,
    picker: DatePicker,
    year: Int,
    month: Int,
    day: Int
) {
    // Uses the same format and cut as onStartDateSet, so start and end strings share one shape.
    val time = String.format("%s-%s-%s 00:00:00", year, month + 1, day)
    endTime.value = time.substring(0, time.indexOf("00"))
    // In this file, refresh runs only here and in onStartReset.
    viewModel.refresh()
}

private fun onEndReset(endTime: MutableState<String>, di: DialogInterface, which: Int) {
    // A blank end makes the end label fall back to its placeholder text in the hint color.
    endTime.value = ""
}
