/*
 * Shows a closeable dialog whose visibility, title and arguments all come from fields of a shared
 * AddressFormState. state.isEnabled decides whether the dialog shows. Both the dismiss request and
 * the continue button set it to false. state.isDefault picks which title format is used, and
 * postcode and addressId fill it in. The continue button calls the caller's onConfirm before
 * hiding the dialog, so the callback runs while isEnabled is still true.
 */
package dialog2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.address.state.AddressFormState
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog

@Composable
fun ExpiredStage3TipDialog(state: AddressFormState, onConfirm: () -> Unit) {
    // The dialog is a fixed 398dp wide and 246 to 300dp tall. Turning off the platform default
    // width lets the 398dp apply. Outside taps do not dismiss it.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(246.dp, 300.dp),
        showDialog = state.isEnabled.value,
        onDismissRequest = { state.isEnabled.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false),
        content = {
            Column(
                modifier = Modifier
                    .padding(40.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // When isDefault is true, the title format gets only the postcode. Otherwise it
                // gets the postcode wrapped in double quotes plus the address id. For example,
                // postcode AB1 and id 7 pass "\"AB1\"" and 7 as its two arguments. The quotes are
                // added here in code, and only in the second branch.
                Text(
                    text = if (state.isDefault.value) stringResource(
                        R.string.expired_dialog_title,
                        state.postcode.value,
                    ) else stringResource(
                        R.string.expired_dialog_before_title,
                        "\"${state.postcode.value}\"",
                        state.addressId.value,
                    ),
                    style = AppTypography.dialogTitle().copy(color = AppColors2.textPrimary()),
                    modifier = Modifier.wrapContentSize(),
                    textAlign = TextAlign.Center,
                )
                // size sets both width and height to 34dp, but inside a Column only the height
                // adds vertical space.
                Spacer(modifier = Modifier.size(34.dp))
                // The explicit 14.sp lineHeight overrides whatever line height the body style
                // carries.
                Text(
                    text = stringResource(R.string.expired_dialog_tip_subtitle),
                    lineHeight = 14.sp,
                    style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                    modifier = Modifier.wrapContentSize(),
                    textAlign = TextAlign.Center,
                )
                // There is no spacer before the button; its 40dp top padding gives the gap. If
                // onConfirm throws, the next line never runs, and the dialog stays open.
                ActionButton(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .width(318.dp)
                        .height(40.dp),
                    text = stringResource(R.string.common_continue),
                    onClick = {
                        onConfirm()
                        state.isEnabled.value = false
                    }
                )
            }
        }
    )
}
