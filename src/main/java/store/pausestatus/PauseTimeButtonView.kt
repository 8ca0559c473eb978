/*
 * Draws a tappable text button whose look depends on isSettingButton. When true, the button gets
 * the selected background, a 1 dp border and selected foreground text; otherwise it gets the plain
 * background and button text color. Taps are passed straight to onClick with no press indication.
 */
package store.pausestatus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PauseTimeButtonView(
    showText: String,
    isSettingButton: Boolean,
    onClick: () -> Unit
) {
    val modifier = when (isSettingButton) {
        true -> {
            Modifier.background(
                color = AppColors2.selectedButtonBackground(),
                shape = AppShapes.buttonShape()
            ).border(1.dp, AppColors2.selectedButtonForeground(), AppShapes.buttonShape())
        }
        false -> {
            Modifier.background(
                color = AppColors2.buttonBackground(),
                shape = AppShapes.buttonShape()
            )
        }
    }
    Text(
        modifier = modifier.padding(horizontal = 14.5.dp, vertical = 6.dp).clickableNoIndication {
            onClick.invoke()
        },
        text = showText,
        style = AppTypography.buttonTextStyle().copy(
            color = when (isSettingButton) {
                true -> AppColors2.selectedButtonForeground()
                false -> AppColors2.buttonText()
            }
        )
    )
}
