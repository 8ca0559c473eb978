/*
 * Shows a modal dialog saying an order cannot be cancelled, while the caller-owned isShow state is
 * true. A back press, a tap outside or the "no" button only sets isShow to false. The close-order
 * button sets it to false and then calls onConfirmClick. The dialog holds no state of its own, so
 * reopening it is done by setting isShow to true again.
 */
package dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

@Composable
fun CancelOrderDisableDialog(
    isShow: MutableState<Boolean>,
    onConfirmClick: () -> Unit
) {
    // When isShow is false nothing is composed. Changing the flag is what shows or removes the
    // dialog.
    if (isShow.value) {
        // onDismissRequest handles back presses and taps outside and only hides the dialog;
        // onConfirmClick is not called.
        Dialog(
            onDismissRequest = { isShow.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Modifier order matters here: clip comes before background so the white fill takes
            // the dialog shape, and padding comes after background so the 40.dp space stays inside
            // the white area.
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .clip(shape = AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // contentDescription is null, so accessibility services treat the icon as
                // decorative.
                Image(
                    painter = painterResource(R.drawable.ic_cancel_order),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.cancel_order_disable_title),
                    style = AppTypography.titleTextStyle().copy(color = AppColors2.primaryTextColor())
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.cancel_order_disable_subtitle),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyTextStyle().copy(color = AppColors2.secondaryTextColor())
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.cancel_order_disable_tip),
                    textAlign = TextAlign.Center,
                    style = AppTypography.captionTextStyle().copy(color = AppColors2.hintTextColor())
                )
                Spacer(modifier = Modifier.height(24.dp))
                // isShow is cleared before onConfirmClick runs, so the dialog is already set to
                // hide when the callback starts. If the callback sets isShow back to true, the
                // dialog stays open.
                DialogActionButtons(
                    cancelTextRes = R.string.common_no,
                    textRes = R.string.close_order,
                    onCancel = {
                        isShow.value = false
                    },
                    onClick = {
                        isShow.value = false
                        onConfirmClick()
                    },
                )
            }
        }
    }
}
