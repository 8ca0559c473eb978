/*
 * Shows a modal confirmation after a clock-out, with a success icon, a name and a time stacked
 * above one full-width button. The dialog stays on screen as long as the caller keeps composing
 * this function. To hide it, the caller must drop it from composition, and onDone is the only
 * signal it gets for that. The dismiss request is wired to the shared NoOpAction.
 */
package attendance.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton

/**
 * The name and time are shown exactly as passed. Each is cut to one line with an ellipsis, so long
 * values widen nothing and add no height.
 */
@Composable
fun showClockedOutSuccess(
    name: String,
    time: String,
    onDone: () -> Unit,
) {
    // Only the Done button closes the dialog; back press and outside taps are ignored.
    Dialog(
        onDismissRequest = NoOpAction,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        // The fixed 398dp width only takes effect because usePlatformDefaultWidth is false. The
        // minimum height lets the content grow taller. Clipping before the background makes the
        // white fill follow the dialog shape's corners.
        Box(
            modifier = Modifier
                .width(398.dp)
                .defaultMinSize(minHeight = 228.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White),
        ) {
            // The 24dp spacing separates the icon and text block from the button below.
            Column(
                modifier = Modifier.padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Filling the width lets centre alignment use the whole card, and the 12dp spacing
                // applies between the icon, name and time.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon is decorative, so a null description keeps accessibility services
                    // from announcing it.
                    Image(
                        painter = painterResource(com.fensaren.module_checkout.R.drawable.ic_success_tips),
                        contentDescription = null,
                        modifier = Modifier.size(44.dp),
                    )
                    // The extra 4dp top padding adds to the 12dp spacing, giving 16dp between the
                    // icon and the name.
                    Text(
                        text = name,
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .padding(top = 4.dp),
                        style = AppTypography.titleStyle().copy(color = AppColors2.primaryText()),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        text = time,
                        modifier = Modifier.padding(horizontal = 12.dp),
                        style = AppTypography.captionStyle().copy(
                            color = AppColors2.primaryText(),
                        ),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // The label comes from another module's string resources.
                PrimaryActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(com.fensaren.module_home.R.string.calculator_done),
                    onClick = { onDone() },
                )
            }
        }
    }
}
