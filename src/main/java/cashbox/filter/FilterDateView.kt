/*
 * Renders a date-range filter row and wires two date-picker dialogs through the shared
 * CashBoxViewModel, which holds the start and end date text plus the start dialog (loading job)
 * and the end dialog (refresh job). SelectTime builds the start dialog inside an AndroidView
 * factory, where a Context is available; the row's taps only show dialogs already stored in the
 * view model. Picking a start date stores it, builds an end dialog through createDatePicker with
 * that start as its earliest date, and opens it at once. Picking an end date then calls
 * refreshParamsAndRequest.
 */
package cashbox.filter

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import dialog2.TitledDatePickerDialog
import java.util.Calendar
import java.util.Date
import java.util.Locale
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun FilterDateView() {
    // Both composables get the view model from the same owner with the default key, so they share
    // one instance, and the dialogs SelectTime stores are the ones shown here.
    val viewModel: CashBoxViewModel = viewModel()
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.common_date),
            style = AppTypography.body().copy(color = AppColors.textPrimary()),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Box(
            modifier = Modifier
                .height(32.dp)
                .width(298.dp)
                .border(width = 1.dp, color = AppColors.border(), AppShapes.inputShape())
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the stored start text, or the start placeholder when it is blank; the hint
                // color marks the blank case. Because of the ?. call, a tap does nothing until
                // SelectTime's factory has stored the dialog.
                Text(
                    text = viewModel.getStartDate().value.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.common_start),
                    modifier = Modifier
                        .width(108.dp)
                        .clickableNoIndication {
                            viewModel.getLoadingJob()?.show()
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = if (viewModel.getStartDate().value.isBlank()) AppColors.textHint() else AppColors.textPrimary()
                    ),
                )
                Text(
                    text = "-",
                    modifier = Modifier.width(30.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = AppColors.textHint())
                )
                Text(
                    text = viewModel.getEndDate().value.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.common_end),
                    modifier = Modifier
                        .width(108.dp)
                        .clickableNoIndication {
                            // The end dialog opens only once a start date exists, because
                            // createDatePicker uses that start as the earliest date that can be
                            // picked.
                            if (viewModel.getStartDate().value.isNotBlank()){
                                viewModel.getRefreshJob()?.show()
                            }
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = if (viewModel.getEndDate().value.isBlank()) AppColors.textHint() else AppColors.textPrimary()
                    ),
                )
                Spacer(modifier = Modifier)
                Image(
                    painter = painterResource(id = R.drawable.ic_date_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickableNoIndication {
                            viewModel.getLoadingJob()?.show()
                        }
                )
            }

        }
        // Emits an empty FrameLayout; it sits here so its factory can build the start dialog with
        // a Context.
        SelectTime()
    }


}

/**
 * 选择时间
 */
@Composable
fun SelectTime() {
    val viewModel: CashBoxViewModel = viewModel()
    // Gives the dialog's initial date, today, and is then reused to compute the three-month lower
    // bound.
    val calendar = Calendar.getInstance()
    AndroidView(
        factory = { context ->
            FrameLayout(context).also { rootView ->
                viewModel.setLoadingJob(TitledDatePickerDialog(
                    context,
                    R.style.dialog_date,
                    { _, year, monthOfYear, dayOfMonth ->
                        val formatDate = String.format("%s-%s-%s 00:00:00", year, monthOfYear + 1, dayOfMonth)
                        // Keeps the text before the first "00", which drops the time part: year
                        // 2024, monthOfYear 4 (zero-based) and day 7 give "2024-5-7 00:00:00" and
                        // then "2024-5-7 ", with a trailing space and no zero padding.
                        // createDatePicker trims this before parsing.
                        viewModel.getStartDate().value = formatDate.substring(0, formatDate.indexOf("00"))
                        // A new end dialog is built for each start choice so that its minDate
                        // matches that start, and it is shown right away.
                        viewModel.setRefreshJob(createDatePicker(context, viewModel.getStartDate(),
                            viewModel.getEndDate(), viewModel))
                        viewModel.getRefreshJob()?.show()
                    },
                    // 设置初始日期
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE)
                ))
                // 可选择时间为当下，过去3个月
                viewModel.getLoadingJob()?.setButton(
                    DialogInterface.BUTTON_NEUTRAL,
                    StringResourceUtils.getString2(R.string.common_reset)
                ) { _, _ ->
                    viewModel.getStartDate().value = TimeUtils.date2String(
                        Date(), TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault())
                    )
                    // The neutral button sets both ends to today in yyyy-MM-dd form and requests
                    // at once, without opening the end dialog.
                    viewModel.getEndDate().value = viewModel.getStartDate().value
                    viewModel.refreshParamsAndRequest()
                }

                viewModel.getLoadingJob()?.datePicker?.also { picker ->
                    picker.maxDate = Date().time
                    // maxDate is the current moment; minDate is that moment moved back three
                    // calendar months, and Calendar.add clamps the day when the earlier month is
                    // shorter.
                    calendar.time = Date()
                    calendar.add(Calendar.MONTH, -3)
                    picker.minDate = TimeUtils.date2Millis(calendar.time)
                }
                viewModel.getLoadingJob()?.setTitle(StringResourceUtils.getString2(R.string.common_start_time))
                // An end dialog built before a configuration change is rebuilt on this context.
                if (viewModel.getRefreshJob() != null) {
                    // The rebuilt dialog computes its bounds again from the current start text.
                    viewModel.setRefreshJob(createDatePicker(context, viewModel.getStartDate(),
                        viewModel.getEndDate(), viewModel))
                }
            }
        }
    )
}


/**
 * Builds the end-date dialog but does not show it; callers store it as the refresh job and show
 * it. Its callback writes the picked date into endTime.
 */
fun createDatePicker(
    context: Context, startTime: MutableState<String>, endTime: MutableState<String>, viewModel: CashBoxViewModel
):
        TitledDatePickerDialog {
    val calendar = Calendar.getInstance()
    val dialog = TitledDatePickerDialog(context, R.style.dialog_date, { _, year, monthOfYear, dayOfMonth ->
        // 选择过去日期后
        val formatDate = "$year-${monthOfYear + 1}-$dayOfMonth 00:00:00"
        // Uses the same truncation as the start picker, so the end text also keeps a trailing
        // space.
        endTime.value =
            formatDate.substring(0, formatDate.indexOf("00"))
        // Choosing an end date is the step that sends the filtered request.
        viewModel.refreshParamsAndRequest()
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
    // This reset clears only the end text, and no request is made.
    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, StringResourceUtils.getString2(R.string.common_reset)) { _, _ ->
        endTime.value = ""
    }
    val picker = dialog.datePicker.also {
        // 最晚日期为当下
        it.maxDate = Date().time
        calendar.time = Date()
        calendar.add(Calendar.MONTH, -3)
        // 最早日期为过去3个月，已选开始日期时为开始日期
        it.minDate =
            if (startTime.value.isBlank()) TimeUtils.date2Millis(calendar.time)
            else TimeUtils.string2Millis(
                startTime.value.trim(),
                TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault())
            )
    }
    dialog.setTitle(StringResourceUtils.getString2(R.string.common_end_time))
    return dialog
}
