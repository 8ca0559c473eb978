/*
 * Shows a modal confirmation dialog with a centered title, a message and a Cancel/Confirm button
 * pair, plus a close icon in the top-right corner. Outside taps, back presses and the close icon
 * all go to onDismissRequest, while the two buttons call onCancel and onConfirm. The dialog stays
 * visible while it is composed, so the caller must stop composing it from these callbacks.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton

@Composable
fun BarTabOperationConfirmDialog(
    title: String,
    content: String,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
) = Dialog(
    onDismissRequest,
    properties = DialogProperties(usePlatformDefaultWidth = false)
) {
    // Disabling the platform default width lets this fixed 400dp width apply; the Box lets the
    // close icon be layered over the column.
    Box(
        modifier = Modifier
            .width(400.dp)
            .background(Color.White, AppShapes.dialogShape()),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Copying the theme style overrides only its color and keeps the font settings.
            Text(
                text = title,
                style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
                textAlign = TextAlign.Center,
            )

            Text(
                text = content,
                style = AppTypography.contentStyle().copy(color = AppColors2.contentColor()),
                textAlign = TextAlign.Center,
            )

            // The row is 320dp wide (400dp minus 40dp padding on each side), so after the 12dp gap
            // each weighted button gets 154dp.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ActionButton(
                    modifier = Modifier.weight(1f),
                    contentModifier = Modifier.padding(6.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = { onCancel() }
                )

                PrimaryActionButton(
                    modifier = Modifier.weight(1f),
                    contentModifier = Modifier.padding(6.dp),
                    text = stringResource(R.string.common_confirm),
                    onClick = { onConfirm() }
                )
            }
        }

        // The icon is drawn after the column, so it sits on top of it. Because clickable comes
        // before padding in the chain, the 24dp inset around the icon is also tappable.
        Image(
            painter = painterResource(id = R.drawable.ic_quickly_login_pin_close),
            contentDescription = null,
            modifier = Modifier
                .clickableNoIndication(onClick = { onDismissRequest() })
                .align(Alignment.TopEnd)
                .padding(
                    top = 24.dp,
                    end = 24.dp,
                )
        )
    }
}
