/*
 * Shows attendance overlays based on the view model's state flags: the PIN confirmation, the clock
 * failure dialog, the clock success dialog and a loading indicator. Each flag is checked on its
 * own, so more than one overlay can show at once.
 */
package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import attendance.ui.ShowClockedInFailedDialog
import attendance.ui.showClockedOutSuccess
import attendance.ui.confirmPinCodeDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import ui.common.LoadingWithText

/**
 * Top-layer overlays for the attendance feature.
 * Shows the PIN dialog, the success/error dialogs and the loading indicator.
 */
@Composable
fun topLayerView() {
    // Reading these state values during composition makes this view recompose when any flag
    // changes.
    val viewModel = viewModel<AttendanceViewModel>()

    if (viewModel.pinCompleted.value) {
        confirmPinCodeDialog()
    }

    if (viewModel.clockErrorVisible.value) {
        ShowClockedInFailedDialog {
            // Clearing the flag removes the dialog on the next recomposition, and the status is
            // then reloaded.
            viewModel.clockErrorVisible.value = false
            viewModel.getAttendanceStatus()
        }
    }

    if (viewModel.clockSuccessVisible.value) {
        showClockedOutSuccess(viewModel.clockUserName, viewModel.clockMessage) {
            // Hides the success dialog before telling the view model the clock action is finished.
            viewModel.clockSuccessVisible.value = false
            viewModel.clockInOrOutDone()
        }
    }

    if (viewModel.clockLoading.value) {
        LoadingWithText(stringResource(R.string.common_loading))
    }
}
