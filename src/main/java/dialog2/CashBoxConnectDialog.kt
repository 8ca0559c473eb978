/*
 * Shows a modal prompt asking the user to connect the cash drawer, with a heading, an illustration
 * and one confirm button, for as long as the caller's shared Boolean state is true. The caller
 * owns that state. Both a dismiss request and the button write false to it, and the next
 * recomposition then removes the dialog. Taps outside the dialog are ignored, so the button or a
 * platform dismiss such as back are the only ways out.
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@Composable
fun CashBoxConnectDialog(
    isShow: MutableState<Boolean>,
) {
    // When the value is false nothing is composed, so the caller shows or hides the dialog only by
    // setting this state.
    if (isShow.value) {
        // With usePlatformDefaultWidth off, the content sets its own width instead of taking the
        // platform's default cap. Here that is the 438dp image plus 40dp padding on each side,
        // 518dp in all. dismissOnClickOutside = false keeps a scrim tap from closing the dialog.
        Dialog(
            onDismissRequest = { isShow.value = false },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            // The background comes before the padding in the chain, so the 40dp inset falls inside
            // the white shaped panel, and wrapContentSize makes the panel fit its content.
            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .background(
                        Color.White,
                        AppShapes.dialogShape()
                    )
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.connect_cash_drawer_first),
                    style = AppTypography.dialogHeading().copy(color = AppColors2.textPrimary())
                )
                Spacer(modifier = Modifier.height(24.dp))
                // The image is decorative, so it has no content description.
                Image(
                    painter = painterResource(R.drawable.ic_cash_box_tips),
                    contentDescription = null,
                    modifier = Modifier.size(width = 438.dp, height = 274.dp)
                )
                Spacer(modifier = Modifier.height(40.dp))
                // The button does the same as a dismiss request: it closes the dialog by clearing
                // the shared state.
                ActionButton(
                    Modifier.width(318.dp),
                    text = stringResource(R.string.got_it),
                    onClick = { isShow.value = false }
                )
            }
        }
    }
}
