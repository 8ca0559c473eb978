/*
 * Acts as a flow collector for attendance status updates. It triggers a reload without a loader
 * only when the update is non-null, the model's attendance user is non-blank and matches the
 * store's current user, and the status differs from the one already held.
 */
package com.fensaren.module_home.attendance

import attendance.AttendanceStateStore
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.user.model.User
import kotlinx.coroutines.flow.FlowCollector

internal class StatusCollector(
    private val viewModel: AttendanceViewModel
) : FlowCollector<AttendanceStatusModel?> {

    override suspend fun emit(value: AttendanceStatusModel?) {
        handleStatus(value)
    }

    private suspend fun handleStatus(model: AttendanceStatusModel?) {
        // The current user id is read from the store's latest value before any check and may be
        // null, which never equals a non-blank id.
        val currentUserId = AttendanceStateStore.userFlow().value?.userId
        if (model == null) return
        if (viewModel.attendanceUserId().isBlank()) return
        if (viewModel.attendanceUserId() != currentUserId) return
        // An equal status, judged by the model's equals, causes no reload.
        if (viewModel.statusFlow().value == model) return
        viewModel.reloadStatus(showLoader = false)
    }

}
