package com.fensaren.module_common.ui.view.dialog

import android.app.Activity
import com.github.gzuliyujiang.calendarpicker.CalendarPicker

/**
 * The app's range calendar dialog (the order-list history filters' date button), opened with the
 * app's dialog theme; the callers set its colours, bounds, selection and listener.
 */
class MyCalendarPicker(activity: Activity, themeResId: Int) : CalendarPicker(activity, themeResId)
