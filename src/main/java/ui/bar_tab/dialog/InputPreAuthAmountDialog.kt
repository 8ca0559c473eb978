/*
 * Shows a fixed-size modal that displays a caller-supplied amount string above a caller-supplied
 * calculator composable, with a close icon in the top-right corner. The amount is only displayed
 * here and never edited, so any change must arrive as a new inputAmountText from the caller. Back
 * press and outside taps are turned off, so the close icon is the only path to onDismissRequest.
 */
package ui.bar_tab.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun InputPreAuthAmountDialog(
    calculatorView: @Composable () -> Unit,
    inputAmountText: String,
    onDismissRequest: () -> Unit
) {
    // Turning off usePlatformDefaultWidth lets the 400 dp width below apply in place of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The size is fixed at 400 by 400 dp, whatever the calculator's content needs.
        Box(
            modifier = Modifier
                .width(400.dp)
                .height(400.dp)
                .background(Color.White, AppShapes.dialogShape()),
            contentAlignment = Alignment.TopStart
        ) {

            // The 40 dp padding on both sides leaves 320 dp of width for the title, amount field
            // and calculator.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.bar_tab_pre_auth_amount),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // Background and border use the same fieldShape, so the fill and the outline
                // follow identical corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(Color.White, AppShapes.fieldShape())
                        .border(width = 1.dp, AppColors2.borderColor(), AppShapes.fieldShape()),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = inputAmountText,
                        style = AppTypography.amountStyle().copy(
                            color = AppColors2.textPrimary(),
                        )
                    )
                }

                // The calculator comes last in the column and receives whatever height remains
                // after the title, the field and two 24 dp gaps.
                calculatorView()

            }

            // The icon is drawn after the Column, so it sits on top of it. Because padding comes
            // after clickableNoIndication, the 24 dp margins are part of the tap area.
            Image(
                painter = painterResource(R.drawable.ic_quickly_login_pin_close),
                contentDescription = null,
                modifier =
                Modifier
                    .clickableNoIndication { onDismissRequest() }
                    .align(Alignment.TopEnd)
                    .padding(top = 24.dp, end = 24.dp)
            )
        }
    }
}
