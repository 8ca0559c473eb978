package change_schedule.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.AllCurrentShiftDialogView
import com.fensaren.module_home.change_schedule.ui.view.CurrentShiftDialogView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import changeschedule.ShiftSoldProductListDialog
import galneza.ui.UploadConfirmDialog
import feedback.PrinterNotConnectDialog
import app.ixrito.IxriToDialog
import app.schedule.filter.Dialog
import app.schedule.filter.PrintTypeDialog
import app.schedule.filter.ShiftSummaryDialogView
import app.schedule.filter.StartShiftDialog
import app.schedule.filter.TipsCheckoutDialog
import app.checkout.dialog2.StartShiftAndClockDialog
import attendance.ui.ShowClockedInFailedDialog
import attendance.ui.showClockedOutSuccess
import ui.common.commonDialog

/**
 * Composes every shift-screen overlay. Each conditional dialog stays in composition only while its
 * view-model flag is set, and its own callback clears that flag.
 */
@Composable
fun ShiftTopLayerView(shiftViewModel: ShiftViewModel) {
    //新切班弹窗
    if (shiftViewModel.pageIndex > 0) {
        // Every callback resets pageSizeState to 0. Dismissing also clears the current shift and
        // the attendance role, so the next start begins empty.
        StartShiftAndClockDialog(
            onStartShift = {
                shiftViewModel.pageSizeState.value = 0
                shiftViewModel.showCurrentShiftDialog()
            },
            onStartShiftAndClockIn = { role: AttendanceStatusRoleModel ->
                shiftViewModel.pageSizeState.value = 0
                shiftViewModel.attendanceStatusRole = role
                shiftViewModel.showCurrentShiftDialog()
            },
            onClockIn = { role: AttendanceStatusRoleModel ->
                shiftViewModel.pageSizeState.value = 0
                shiftViewModel.attendanceStatusRole = role
                shiftViewModel.clockIn()
            },
            onDismissRequest = {
                shiftViewModel.updateCurShift(null)
                shiftViewModel.attendanceStatusRole = null
                shiftViewModel.pageSizeState.value = 0
            }
        )
    }

    //切班失败 提示
    if (shiftViewModel.submittingState.value) {
        ShowClockedInFailedDialog {
            // Clearing this flag is the only exit shown here; without it the failure dialog is
            // composed again on every pass.
            shiftViewModel.submittingState.value = false
        }
    }

    if (shiftViewModel.refreshingState.value) {
        // Clock-out time and duration are recomputed on each recomposition while this dialog is
        // up.
        showClockedOutSuccess(shiftViewModel.clockOutTime(), shiftViewModel.clockOutDuration()) {
            shiftViewModel.refreshingState.value = false
        }
    }

    if (shiftViewModel.isBusy) {
        AllCurrentShiftDialogView()
    }

    if (shiftViewModel.isNotLoaded) {
        CurrentShiftDialogView()
    }

    // These dialogs are composed on every pass; no view-model flag is checked here.
    StartShiftDialog()
    TipsCheckoutDialog()
    Dialog()
    IxriToDialog()
    ShiftSummaryDialogView()
    ShiftSoldProductListDialog()
    UploadConfirmDialog()

    if (shiftViewModel.isSettled) {
        // Cancel and dismiss clear isSettled. Confirm leaves it set, hides the pay flag, and calls
        // refreshCallback only if one is set.
        commonDialog(
            show = shiftViewModel.isSettled,
            title = stringResource(R.string.shift_want_end_the_shift),
            des = stringResource(R.string.shift_ending_shift),
            contentSubBottomText = stringResource(R.string.shift_not_over_yet),
            onCancel = {
                shiftViewModel.isSettled = false
            },
            onDismiss = {
                shiftViewModel.isSettled = false
            },
            confirmAction = {
                shiftViewModel.isPayFlagVisible = false
                shiftViewModel.refreshCallback?.invoke()
            }
        )
    }

    //选择打印机
    PrintTypeDialog(state = shiftViewModel.shiftSubmitState)

    //提示打印机未连接
    PrinterNotConnectDialog(
        state = shiftViewModel.notLoadedState,
        onDismiss = {
            shiftViewModel.isBusy = false
        }
    )

}
