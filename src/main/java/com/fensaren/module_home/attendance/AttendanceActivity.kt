package com.fensaren.module_home.attendance

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.attendance.ui.topLayerView
import app.flow.signal.EventFlows
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.attendance.ui.AttendancePage
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The attendance clock of one staff member (route extra "userId", as AttendanceNavigator opens
 * it): their status and the clock-in/clock-out buttons, and over them the PIN dialog and the
 * result dialogs. A finished punch (EventFlows.pinEvents) closes the screen.
 */
@Route(path = "/module_home/path_attendance")
@AndroidEntryPoint
class AttendanceActivity : Hilt_AttendanceActivity() {

    val viewModel by viewModels<AttendanceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AttendancePage()
            topLayerView()
        }
        viewModel.initAttendanceStatusPage(intent.getStringExtra("userId").orEmpty())

        lifecycleScope.launch {
            EventFlows.pinEvents.collect { done ->
                if (done) {
                    finish()
                }
            }
        }
    }
}
