/*
 * Shows a closable PIN-entry dialog that confirms a clock-in or clock-out, driven entirely by the
 * shared AttendanceViewModel. Its visibility follows viewModel.pinCompleted, and dismissing it
 * sets that flag to false. The title shows the clock-in string when the attendance status allows
 * punch-in and the clock-out string otherwise. The indicator reads viewModel.pinDigits, while the
 * keypad forwards typed digits to onPinDigitEntered and removes digits through clearPinDigits or
 * by clearing the list directly.
 */
package attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.attendance.AttendanceViewModel
import com.fensaren.module_login.R
import com.fensaren.module_login.ui.view.keyboardView
import login.indicator.QuicklySwitchPinLoginIndicatorView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import util.BooleanUtils
import ui.common.CommonCloseableDialog

@Composable
fun confirmPinCodeDialog() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this dialog
    // shares state with other composables that use the same owner.
    val viewModel: AttendanceViewModel = viewModel()
    // A null status or a null allow_punch_in is passed to orFalse, and whenever the result is
    // false the title below uses the clock-out string.
    val isPunchIn =
        BooleanUtils.orFalse(viewModel.attendanceStatusState.value?.allow_punch_in)
    CommonCloseableDialog(
        onDismissRequest = { viewModel.pinCompleted.value = false },
        showDialog = viewModel.pinCompleted.value
    ) {
        Column(
            modifier = Modifier
                .width(380.dp)
                .wrapContentHeight()
                .background(Color.White, AppShapes.dialogShape())
                .padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val clockStatus = stringResource(if (isPunchIn) R.string.attendance_clock_in else R.string.attendance_clock_out)
            Text(clockStatus, style = AppTypography.title().copy(color = AppColors2.textPrimary()))

            QuicklySwitchPinLoginIndicatorView(
                inputPinCodeList = viewModel.pinDigits,
                height = 48.dp
            )
            keyboardView(
                height = 50.dp,
                onInput = { code -> viewModel.onPinDigitEntered(code) },
                onBack = { viewModel.clearPinDigits() },
                onClear = { viewModel.pinDigits.clear() }
            )
        }
    }
}
