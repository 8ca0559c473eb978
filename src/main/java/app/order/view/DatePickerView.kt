/*
 * Shows a filter button that, when tapped, limits a calendar range picker to about the last three
 * months, preselects a range and shows the picker. The preselected range is either the start and
 * end millis passed in or a default range. The picker is built once and reports the chosen range
 * through onConfirm as a start string and an end-of-day string. Its cancel button calls onCancel,
 * and both paths then close the picker.
 */
package app.order.view

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import app.orderlist.filter.FilterButtonView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.gzuliyujiang.calendarpicker.core.ColorScheme
import com.fensaren.module_common.ui.view.dialog.MyCalendarPicker
import com.fensaren.module_order_list.R
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper
import com.github.gzuliyujiang.calendarpicker.core.DateUtils
import com.github.gzuliyujiang.dialog.DialogConfig
import java.util.Calendar
import java.util.TimeZone

/**
 * Button that opens a calendar range picker and reports the chosen range
 * as formatted start and end strings through [onConfirm].
 */
@SuppressLint("ResourceType")
@Composable
fun DatePickerView(buttonName: String, start: Long? = null, end: Long? = null, onConfirm: (String, String ) -> Unit, onCancel: () -> Unit) {
  // init UI
  DialogConfig.getDialogColor().contentBackgroundColor(0)

  // This cast requires the composition's context to be a Hilt FragmentContextWrapper whose base is
  // a FragmentActivity, and throws otherwise.
  val activity = (LocalContext.current as FragmentContextWrapper).baseContext as FragmentActivity

  // Having no keys, the picker and its listeners are built on the first composition only, so they
  // keep the onConfirm and onCancel passed at that time.
  val myPicker = remember () {
    MyCalendarPicker(activity, com.fensaren.module_common.R.style.dialog_date).apply {
      getCancelView().run {
        setTextColor(ColorUtils.string2Int("#FF28282C"))
      }
      getOkView().run {
        setTextColor(ColorUtils.string2Int("#FF3370FE"))
      }
      setColorScheme(ColorScheme().
        daySelectBackgroundColor(ColorUtils.string2Int("#FF3370FE")).
        dayStressTextColor(ColorUtils.string2Int("#FF3370FE"))
      )

      setOnRangeDatePickListener { startDate, endDate ->
        val startTimeString = TimezoneDateManager.formatDate(startDate)
        // The end keeps only the day of endDate and appends the last second of that day. For
        // example, it gives "yyyy-MM-dd 11:59:59 PM" on a 12-hour clock, or "yyyy-MM-dd 23:59:59"
        // otherwise.
        val endTimeString = if(TimezoneDateManager.isUse12HourClock())
          TimezoneDateManager.formatDate(endDate, "yyyy-MM-dd") + " 11:59:59 PM" else
          TimezoneDateManager.formatDate(endDate, "yyyy-MM-dd") + " 23:59:59"

        println("startDate: $startDate endDate: $endDate")
        println("start: $startTimeString end: $endTimeString")
        onConfirm(startTimeString, endTimeString)
        // The picker is closed only after onConfirm has received both strings.
        cancel()
      }
      getCancelView().setOnClickListener {
        onCancel()
        cancel()
      }
    }
  }

  //init UI buttom
  FilterButtonView.FilterButton(isSelected = false, enabled = true, buttonName = buttonName) {
    val nowTime = TimeUtils.getNowDate()
    val calendar = Calendar.getInstance(TimeZone.getTimeZone(TimezoneDateManager.getTimezone()))
    calendar.time = nowTime
    // This overwrites the time set just above with the current system millis, in the manager's
    // timezone.
    calendar.timeInMillis = System.currentTimeMillis()
    // The earliest selectable date is the date three months back, adjusted by
    // DateUtils.getDayOfMonth.
    calendar.add(Calendar.MONTH, -3)
    calendar.set(Calendar.DAY_OF_MONTH, DateUtils.getDayOfMonth(calendar.time))
    val threeMonthAgo = calendar.time
    "min: $threeMonthAgo max: $nowTime".run {
      println(this)
    }
    myPicker.setRangeDate(threeMonthAgo, nowTime)
    // A passed range is reused only when both bounds are non-null and positive; otherwise the
    // default range is used.
    if(start!= null && start > 0 && end!= null && end > 0) {
      myPicker.setSelectedDate(start, end)
    }else {
      // default selection: from two days before today's midnight until now
      val end =
        TimeUtils.getNowMills()
      val start =
        TimezoneDateManager.stringToMillis(TimezoneDateManager.millisToString(end, "yyyy-MM-dd") + " 00:00:00") - 172800000
      myPicker.setSelectedDate(start, end)
    }
    myPicker.show()
  }

  // for compose for android view, use AndroidView to encapsulate View SDK.
  AndroidView(factory = { context ->
    val calendar = Calendar.getInstance()
    calendar.timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())
    FrameLayout(context).apply {
      // The neutral reset button of this dialog calls onCancel.
      DatePickerDialog(context, R.style.dialog_date, null,
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        .setButton(DialogInterface.BUTTON_NEUTRAL,
          StringResourceUtils.getString(R.string.history_list_date_reset)) { _, _ ->
          onCancel()
        }
    }
  })

}
