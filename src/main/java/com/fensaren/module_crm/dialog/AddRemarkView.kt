/*
 * Builds two parts of a customer form: a labelled multi-line text input bound to the form state's
 * source value, and a birthday date picker dialog. AddRemarkView draws its input directly in
 * Compose. BirthdaySelectTime creates the dialog inside an AndroidView factory and hands it to the
 * shared CRMViewModel. Both write results straight into the CustomerFormState passed in, so the
 * caller owns that state.
 */
package com.fensaren.module_crm.dialog

import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import app.format.TimezoneDateManager
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import dialog2.TitledDatePickerDialog
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonInputItemView
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import androidx.compose.foundation.ExperimentalFoundationApi

@Composable
//备注
@OptIn(ExperimentalFoundationApi::class)
fun AddRemarkView(modifier: Modifier = Modifier, state: CustomerFormState, bringIntoViewRequester: BringIntoViewRequester) {
    Column(
        modifier = modifier.padding(start = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.customer_remark),
            modifier = Modifier, textAlign = TextAlign.End,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
        )
        //输入框
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(68.dp), contentAlignment = Alignment.TopStart) {
            // Typing replaces state.source and the clear action empties it. A limit of 200 is
            // passed as maxLen. The 65dp field sits inside a 68dp box.
            CommonInputItemView(
                imeAction = ImeAction.Done,
                value = state.source.value,
                placeholder = stringResource(R.string.customer_input),
                enabled = true,
                onValueChange = {
                    state.source.value = it
                },
                height = 65.dp,
                maxLines = 10,
                contentAlignment = Alignment.TopStart,
                maxLen = 200,
                bringIntoViewRequester = bringIntoViewRequester,
                onClearTextClick = {
                    state.source.value = ""
                }
            )
        }
    }
}
//生日日期
@Composable
fun BirthdaySelectTime(state: CustomerFormState) {
    // viewModel() returns the CRMViewModel scoped to the current owner, so the picker stored below
    // can be read through getBirthdayPicker() by any composable sharing that owner.
    val viewModel = viewModel<CRMViewModel>()
    val mCalendar = Calendar.getInstance()
    // The dialog opens on today's date in the zone named by TimezoneDateManager, not the device
    // zone. A Calendar is built on every recomposition, but only the first is read, because the
    // AndroidView factory runs once.
    mCalendar.timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())

    AndroidView({
            context ->
        // 创建并返回一个 View
        val view = FrameLayout(context)
        // monthOfYear is zero-based, hence the +1. Picking 5 January 2024 gives 2024, 0 and 5,
        // which become "2024-1-5" with no zero padding. That string is parsed as yyyy-MM-dd into
        // milliseconds for state.birthday.
        val dateSetListener = TitledDatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val date = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth)
            state.birthday.value = TimezoneDateManager.stringToMillis(date, "yyyy-MM-dd")
        }

        // 创建自定义的 TitledDatePickerDialog 并交给 ViewModel 持有
        viewModel.setBirthdayPicker(TitledDatePickerDialog(
            context,
            R.style.dialog_date,
            dateSetListener,
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH)
        ))
        // The upper bound is the current moment, so future birthdays cannot be picked. The lower
        // bound is 1 January 1900, so birthdays before 1970 can be. Both are skipped if datePicker
        // is null.
        viewModel.getBirthdayPicker()?.datePicker?.let {
            it.maxDate = Date().getTime()
            // Only the date fields are set, so the time of day stays at the current clock time.
            // This bound uses the device default zone, unlike mCalendar.
            it.minDate = Calendar.getInstance().apply { set(1900, Calendar.JANUARY, 1) }.timeInMillis
        }
        // The empty FrameLayout draws nothing and only supplies the Context. The dialog is only
        // stored in viewModel.getBirthdayPicker(), not shown here.
        view
    }, )
}
