/*
 * Hosts the shift screen's overlay dialogs, each shown or hidden by state held in ShiftViewModel.
 * The callbacks write back to that state, which closes the dialog on the next recomposition and
 * can open the next step, such as the current-shift dialog or a clock-in. Some dialogs are
 * composed with no arguments and decide for themselves whether to show. The two printer dialogs
 * take state objects from the view model.
 */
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
import app.schedule.filter.StartShiftDialogView
import app.schedule.filter.TipsCheckoutDialog
import app.checkout.dialog2.StartShiftAndClockDialog
import attendance.ui.ShowClockedInFailedDialog
import attendance.ui.showClockedOutSuccess
import ui.common.commonDialog

@Composable
fun ShiftTopLayerView(shiftViewModel: ShiftViewModel) {
    //新切班弹窗
    if (shiftViewModel.pageIndex.value > 0) {
        // Every callback resets pageIndex to 0. Dismissing also clears the current shift and
        // the attendance role, so the next start begins empty.
        StartShiftAndClockDialog(
            onShift = {
                shiftViewModel.pageIndex.value = 0
                shiftViewModel.showCurrentShiftDialog()
            },
            onShiftAndClock = { role: AttendanceStatusRoleModel? ->
                shiftViewModel.pageIndex.value = 0
                shiftViewModel.setAttendanceStatusRole(role)
                shiftViewModel.showCurrentShiftDialog()
            },
            onClock = { role: AttendanceStatusRoleModel? ->
                shiftViewModel.pageIndex.value = 0
                shiftViewModel.setAttendanceStatusRole(role)
                shiftViewModel.clockIn()
            },
            onCancel = {
                shiftViewModel.updateCurShift(null)
                shiftViewModel.setAttendanceStatusRole(null)
                shiftViewModel.pageIndex.value = 0
            }
        )
    }

    //切班失败 提示
    if (shiftViewModel.clockInFailedState.value) {
        // The dialog stays up until its close callback clears the failure flag.
        ShowClockedInFailedDialog {
            shiftViewModel.clockInFailedState.value = false
        }
    }

    // The success dialog shows while the flag is true; closing it resets the flag so it does not
    // reopen on recomposition.
    if (shiftViewModel.clockInSuccessState.value) {
        // The staff name and the punch time message that clockIn left are shown.
        showClockedOutSuccess(shiftViewModel.clockInStaffName, shiftViewModel.clockInMessage) {
            shiftViewModel.clockInSuccessState.value = false
        }
    }

    // The all-shifts dialog is composed only while the view model reports itself busy.
    if (shiftViewModel.isBusy) {
        AllCurrentShiftDialogView()
    }

    // The create-shift dialog follows the state object returned by the view model and is composed
    // while its value is true.
    if (shiftViewModel.getShowCreateShiftDialogState().value) {
        CurrentShiftDialogView()
    }

    // These dialogs are composed on every pass with no parameters, so whether each one shows is
    // decided inside it.
    StartShiftDialogView()
    TipsCheckoutDialog()
    Dialog()
    IxriToDialog()
    ShiftSummaryDialogView()
    ShiftSoldProductListDialog()
    UploadConfirmDialog()

    // The outer check keeps the dialog out of composition while isSettled is false, and the same
    // flag is also given as its visibility.
    if (shiftViewModel.isSettled) {
        // Cancel and dismiss clear isSettled. Confirm also clears it, hides the pay flag, and runs
        // the pending get-off action only if one is set.
        commonDialog(
            visible = shiftViewModel.isSettled,
            title = stringResource(R.string.shift_want_end_the_shift),
            message = stringResource(R.string.shift_ending_shift) + "\n" + stringResource(R.string.shift_not_over_yet),
            onCancel = {
                shiftViewModel.isSettled = false
            },
            onDismissRequest = {
                shiftViewModel.isSettled = false
            },
            onConfirm = {
                shiftViewModel.isSettled = false
                shiftViewModel.payFlagVisible = false
                shiftViewModel.getAfterGetOffAction()?.invoke()
            }
        )
    }

    //选择打印机
    PrintTypeDialog(shiftViewModel.shiftSubmitState)

    //提示打印机未连接
    PrinterNotConnectDialog(
        shiftViewModel.notLoadedState,
        onDismiss = {
            shiftViewModel.setBusy(false)
        }
    )

}
