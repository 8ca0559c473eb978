/*
 * Shows a modal prompt asking the user to start a shift, clock in, or do both, with wording and
 * action chosen by the shared ShiftViewModel's pageIndex. Page 2 pairs starting the shift with
 * clocking in, page 3 is clock-in only, and any other value means start shift only. Roles come
 * from the view model's attendance status. On pages 2 and 3, when there is more than one role, a
 * selector writes the chosen index into local state, which the primary button reads when it fires.
 * The dialog never hides itself: it only reports the choice through its four callbacks, so the
 * caller decides when to stop showing it.
 */
package app.checkout.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.module_home.attendance.ui.AttendanceContentRoleSelectView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_login.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton

@Composable
fun StartShiftAndClockDialog(
    onShift: () -> Unit,
    onShiftAndClock: (AttendanceStatusRoleModel?) -> Unit,
    onClock: (AttendanceStatusRoleModel?) -> Unit,
    onCancel: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so pageIndex and
    // attendanceStatus are shared with any other code using that owner's ShiftViewModel.
    val shiftViewModel: ShiftViewModel = viewModel()
    // Index into roles, kept across recompositions; it starts at 0 so that a single listed role is
    // picked without showing the selector.
    val selectedIndex = remember { mutableStateOf(0) }
    // A null status or null external yields an empty list, in which case both role-taking
    // callbacks receive null.
    val roles: List<AttendanceStatusRoleModel> =
        shiftViewModel.attendanceStatus?.external?.selective_roles.orEmpty()

    // Back press, outside taps and the empty onDismissRequest all leave the dialog open; turning
    // off the platform default width lets the 395dp width below take effect.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier
                .width(395.dp)
                .sizeIn(maxHeight = 450.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .clickableNoIndication { }, contentAlignment = Alignment.TopEnd
        ) {
            Column(
                modifier = Modifier.padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_cancel_order),
                    contentDescription = null,
                )

                // Title: page 3 says clock-in is still pending, while every other page, including
                // 2, says the shift has not started.
                Text(
                    stringResource(
                        when (shiftViewModel.pageIndex.value) {
                            2 -> R.string.shift_not_start
                            3 -> R.string.attendance_not_clock_yet
                            else -> R.string.shift_not_start
                        }
                    ),
                    modifier = Modifier.padding(top = 12.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleText())
                )

                // Pages other than 2 and 3 show no body text.
                when (shiftViewModel.pageIndex.value) {
                    2 -> {
                        Text(
                            stringResource(R.string.attendance_whether_start_and_clock),
                            modifier = Modifier.padding(top = 16.dp),
                            textAlign = TextAlign.Center,
                            style = AppTypography.bodyStyle()
                                .copy(color = AppColors2.bodyText())
                        )
                    }

                    3 -> {
                        Text(
                            stringResource(R.string.attendance_going_clock_now),
                            modifier = Modifier.padding(top = 16.dp),
                            textAlign = TextAlign.Center,
                            style = AppTypography.bodyStyle()
                                .copy(color = AppColors2.bodyText())
                        )
                    }
                }

                // Example: on page 2 with three roles the selector appears; with one role it stays
                // hidden and index 0 still selects that role.
                if ((shiftViewModel.pageIndex.value == 2 || shiftViewModel.pageIndex.value == 3) && roles.size > 1) {
                    Spacer(Modifier.size(16.dp))
                    AttendanceContentRoleSelectView(roles, selectedIndex.value) { selectedIndex.value = it }
                }

                Row(modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    // Not now only calls onCancel; it passes no role and does not change
                    // pageIndex.
                    ActionButton(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .weight(1f),
                        text = stringResource(R.string.not_now),
                        onClick = onCancel
                    )

                    // The label and the click action both switch on the same pageIndex values, so
                    // page 2 labels and triggers onShiftAndClock, page 3 onClock, and anything
                    // else onShift.
                    PrimaryActionButton(
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .weight(1f),
                        text = stringResource(
                            when (shiftViewModel.pageIndex.value) {
                                2 -> R.string.attendance_start_and_clock_in
                                3 -> R.string.attendance_clock_in
                                else -> R.string.start_shift
                            }
                        )
                    ) {
                        when (shiftViewModel.pageIndex.value) {
                            // getOrNull returns null instead of throwing when the stored index is
                            // past the end of the list, for example index 2 after the roles shrink
                            // to two entries.
                            2 -> onShiftAndClock(roles.getOrNull(selectedIndex.value))
                            3 -> onClock(roles.getOrNull(selectedIndex.value))
                            else -> onShift()
                        }
                    }
                }
            }
        }
    }
}
