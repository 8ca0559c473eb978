/*
 * Shows a modal dialog saying the shift has not started, with an icon, a title, an optional
 * subtitle and one start-shift button. Visibility lives in the caller's MutableState. commonDialog
 * receives its current value, and both the button and a dismiss request set it to false. The
 * caller therefore reopens the dialog by setting the state back to true.
 */
package dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.R

import theme.AppColors2
import theme.AppTypography

import ui.common.DialogActionButtons
import ui.common.commonDialog

@Composable
fun ShiftNotStartDialog(
    isShow: MutableState<Boolean>,
    subtitle: String? = null,
    onStartShift: (() -> Unit)? = null
) {
    commonDialog(
        isShow.value,
        customButtons = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally


            ) {
                Image(
                    painter = painterResource(R.drawable.ic_cancel_order),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp)
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.shift_not_start),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleColor())
                )
                // With no subtitle, both its text and the 16 dp spacer above it are skipped, so
                // the 33 dp gap follows the title directly.
                if (subtitle != null) {
                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = subtitle,
                        style = AppTypography.bodyStyle().copy(color = AppColors2.subtitleColor())
                    )
                }


                Spacer(modifier = Modifier.height(33.dp))

                // The dialog is hidden before onStartShift runs, and a null callback leaves only
                // the close.
                DialogActionButtons(isLoading = false, textRes = R.string.start_shift
                ) { isShow.value = false
                onStartShift?.invoke()}
            }
        },
        onDismissRequest = { isShow.value = false }
    )
}
