package com.fensaren.module_common.ui.view.dialog

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

/**
 * The platform date picker dialog with the app's title line: [setTitleText] shows a plain 18sp
 * title above the picker (as in the date_picker_dialog layout) instead of the date the platform
 * would put there.
 */
class DatePickerDialog(
    context: Context,
    themeResId: Int,
    listener: OnDateSetListener?,
    year: Int,
    month: Int,
    dayOfMonth: Int,
) : android.app.DatePickerDialog(context, themeResId, listener, year, month, dayOfMonth) {

    fun setTitleText(text: String) {
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics
        ).toInt()
        setCustomTitle(TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(padding, padding, padding, padding)
        })
    }
}
