/*
 * Shows a printer-connection failure message as a modal dialog that the caller opens and closes
 * through a shared boolean state. While the state is true, a fixed-size white card is shown with
 * an icon, a title, centred body text and an OK button. Dismissing the dialog and tapping the
 * button both set the state to false, which removes the dialog on the next recomposition.
 */
package app.printer.connectiondialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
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
import app.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun ConnectFailedDialog(isShow: MutableState<Boolean>) {
    // The caller owns this state, so the dialog stays open until something writes false to it.
    if (isShow.value) {
        // Turning off the platform default width lets the explicit 398dp width below take effect.
        Dialog(
            onDismissRequest = { isShow.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Clipping comes before the background so the white fill follows the dialog shape, and
            // padding comes last so it applies inside the card. This leaves 318 by 200dp for the
            // content, and the fixed icon, spacers and button use 152dp of that height.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .size(398.dp, 280.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp)
            ) {
                // A null content description marks the icon as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(id = R.drawable.ic_red_failed),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.printer_connect_failed_title),
                    style = AppTypography.titleStyle()
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.printer_connect_failed_content),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyStyle()
                )
                Spacer(modifier = Modifier.height(40.dp))
                // The button is clipped before it gets its background and click handler, so both
                // follow the button shape.
                Box(
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .clip(AppShapes.buttonShape())
                        .background(AppColors2.buttonBackground())
                        .clickableNoIndicationPreventQuick { isShow.value = false },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.common_ok),
                        style = AppTypography.buttonTextStyle().copy(color = Color.White)
                    )
                }
            }
        }
    }
}
