/*
 * Shows a modal loading dialog with a spinning image above a line of text, but only while the
 * caller's boolean state is true. The caller owns that MutableState: setting it to false removes
 * the dialog. A dismiss request (back press or outside tap, under the default dialog properties)
 * also sets it to false. The rotation angle comes from an infinite transition that runs only while
 * the dialog is in composition.
 */
package app.checkout.dialog

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun RefreshLoadingDialog(isShow: MutableState<Boolean>) {
    // Returning before the transition is remembered drops the animation state whenever the dialog
    // is hidden, so each new showing starts the spin at 0 degrees.
    if (!isShow.value) return
    val infiniteTransition = rememberInfiniteTransition()
    // The angle moves linearly from 0 to 360 over 1500 ms, then restarts at 0. Because 360 and 0
    // are the same orientation, the restart is invisible, giving one full turn every 1.5 s (240
    // degrees per second).
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1500,
                delayMillis = 0,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        )
    )
    // usePlatformDefaultWidth = false lets the Column's fixed 208 dp width apply instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = { isShow.value = false },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The background is applied before the padding, so the rounded dialog shape covers the 16
        // dp inset as well as the content.
        Column(
            modifier = Modifier
                .width(208.dp)
                .wrapContentHeight()
                .background(AppColors2.dialogBackground(), shape = AppShapes.dialogShape())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription marks the image as decorative. Rotation is applied after
            // sizing, so the image turns about the centre of its 44 dp box.
            Image(
                painter = painterResource(id = R.drawable.loading),
                contentDescription = null,
                modifier = Modifier
                    .size(44.dp)
                    .rotate(angle)
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A width of 176 dp is 208 dp minus 16 dp of padding on each side, so the centred text
            // fills the inner width and wraps inside it.
            Text(
                text = stringResource(id = R.string.pay_refresh_result),
                modifier = Modifier.width(176.dp),
                style = AppTypography.dialogText().copy(color = Color.White),
                textAlign = TextAlign.Center,
            )
        }
    }
}
