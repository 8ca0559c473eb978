/*
 * Fragment opened by route path that shows the attendance list and keeps its view model's data
 * current. onCreate starts the first page load, then runs two collectors in lifecycleScope: any
 * signal event refreshes the list, and a shop-switch or pin-code-switch event resets paging before
 * refreshing.
 */
package com.fensaren.module_home.attendance

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.attendance.ui.AttendanceListView
import dagger.hilt.android.AndroidEntryPoint
import app.eventflow.ToastState
import kotlinx.coroutines.launch
import app.flow.signal.EventFlows
import app.attendance.ui.topLayerView

@Route(path = "/module_home/path_attendance_list_fragment")
@AndroidEntryPoint
class AttendanceListFragment : Hilt_AttendanceListFragment() {

    private val viewModel: AttendanceViewModel by viewModels()


    @Composable
    override fun SetContent() {
        //核心展示内容
        AttendanceListView()
        //顶层页面
        (topLayerView())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化接口
        viewModel.initAttendanceStaffListPage()
        // Both collectors run in the fragment's lifecycleScope, so they stop when the fragment is
        // destroyed.
        lifecycleScope.launch {
            EventFlows.signalEvents.collect {
                viewModel.refreshAttendanceList()
            }
        }
        //切店
        lifecycleScope.launch {
            ToastState.eventFlow.collect { model ->
                if (model.event == "main_event_refresh_shop" || model.event == "main_event_pin_code_switch") {
                    // Paging is reset before the refresh, so the reload does not build on the
                    // previous paging state.
                    viewModel.resetPagingData()
                    viewModel.refreshAttendanceList()
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Repeats the initial page load rather than calling refreshAttendanceList.
        viewModel.initAttendanceStaffListPage()
    }
}
