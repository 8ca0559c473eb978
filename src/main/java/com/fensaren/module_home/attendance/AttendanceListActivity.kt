/*
 * Shows the attendance list screen with Compose, starts loading its staff list, then listens on
 * two shared event streams for as long as the activity lives: one can close the screen, the other
 * reloads the list.
 */
package com.fensaren.module_home.attendance

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import app.flow.signal.EventFlows
import kotlinx.coroutines.launch
import com.fensaren.module_home.attendance.ui.AttendanceListPage

@Route(path = "/module_home/path_attendance_list")
@AndroidEntryPoint
class AttendanceListActivity : Hilt_AttendanceListActivity() {

    /**
     * Scoped to this activity, so the same instance survives configuration changes.
     */
    val viewModel by viewModels<AttendanceViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AttendanceListPage()
        }
        // Runs on every onCreate, including after recreation.
        viewModel.initAttendanceStaffListPage()

        // 收到 true 时关闭页面
        lifecycleScope.launch {
            // Each stream gets its own launch because collect suspends until lifecycleScope is
            // cancelled at destroy.
            EventFlows.pinEvents
                .collect { isPinned ->
                    if (isPinned) {
                        finish()
                    }
                }
        }

        // 每次收到事件都刷新列表
        lifecycleScope.launch {
            EventFlows.signalEvents.collect {
                viewModel.refreshAttendanceList()
            }
        }
    }
}
