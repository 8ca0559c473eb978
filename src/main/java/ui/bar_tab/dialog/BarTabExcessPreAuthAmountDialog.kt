/*
 * Shows a fixed-width confirmation dialog with a centred title, an optional message and a
 * cancel/confirm pair of equal-width buttons. The caller owns every action, because the dialog
 * never closes itself. A tap outside does not dismiss it, but a back press still reaches
 * onDismissRequest.
 */
package ui.bar_tab.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.PrimaryButton
import ui.SecondaryButton

/**
 * The default labels are resolved from string resources when the dialog is composed, so they
 * follow the current locale; callers can override either label.
 */
@Composable
fun BarTabExcessPreAuthAmountDialog(
    title: String,
    message: String?,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismissRequest: () -> Unit,
    cancelText: String = stringResource(R.string.bar_tab_no),
    confirmText: String = stringResource(R.string.bar_tab_yes),
) {
    // usePlatformDefaultWidth = false lets the 398 dp width below take effect instead of the
    // platform's own dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // Clipping before the background makes the white fill follow the dialog shape's corners.
        // Padding after the background keeps the 40 dp inset inside the white area.
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    style = AppTypography.titleStyle().copy(color = AppColors.titleColor()),
                    textAlign = TextAlign.Center,
                )
                // A null, empty or whitespace-only message is left out, so the 24 dp spacing then
                // runs straight from the title to the buttons.
                if (!message.isNullOrBlank()) {
                    Text(
                        text = message,
                        style = AppTypography.bodyStyle().copy(color = AppColors.bodyColor()),
                        textAlign = TextAlign.Center,
                    )
                }
                // Both buttons take weight 1f and share the width left after the 12 dp gap: 398 −
                // 80 padding = 318, minus 12 = 306, giving 153 dp each.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancel sits on the left as the secondary style, and confirm takes the
                    // primary style on the right.
                    SecondaryButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = cancelText,
                        onClick = onCancel,
                    )
                    PrimaryButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = confirmText,
                        onClick = onConfirm,
                    )
                }
            }
        }
    }
}
