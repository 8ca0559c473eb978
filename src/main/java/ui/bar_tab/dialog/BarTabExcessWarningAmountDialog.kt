package ui.bar_tab.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.PrimaryButton

/**
 * A notice with one button: the bar tab's order has passed the warning share of its pre-auth.
 * Back press and the button both call onDismiss.
 */
@Composable
fun BarTabExcessWarningAmountDialog(
    title: String,
    message: String?,
    buttonText: String,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                style = AppTypography.titleStyle().copy(color = AppColors.titleColor()),
                textAlign = TextAlign.Center,
            )
            if (!message.isNullOrBlank()) {
                Text(
                    text = message,
                    style = AppTypography.bodyStyle().copy(color = AppColors.bodyColor()),
                    textAlign = TextAlign.Center,
                )
            }
            PrimaryButton(
                modifier = Modifier.fillMaxWidth(),
                contentModifier = Modifier.padding(6.dp),
                text = buttonText,
                onClick = onDismiss,
            )
        }
    }
}
