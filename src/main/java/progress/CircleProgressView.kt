/*
 * Draws a 140dp ring countdown fed by the qrAnimation value from OnlinePayViewModel. On entering
 * composition it animates that value toward 1 linearly over 60 seconds. It then stacks three
 * layers in a Box: a full track circle, a progress arc filled by the same value, and a centered
 * label with the seconds left. Views under the same ViewModel owner share this one animation
 * value.
 */
package progress

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun CircleProgressView(modifier: Modifier) {

    val payViewModel: OnlinePayViewModel = viewModel()

    // 倒计时动画
    LaunchedEffect(Unit) {
        // The animation runs from whatever value qrAnimation already holds toward 1, so a
        // countdown already under way continues rather than restarting at 0.
        payViewModel.qrAnimation.animateTo(1f, animationSpec = tween(60 * 1000, easing = LinearEasing))
    }

    Box(modifier = modifier) {
        val progress = payViewModel.qrAnimation
        // The stroke is 8dp, the same width as the indicator's strokeWidth, so the track ring and
        // the progress arc line up.
        val stroke = with(LocalDensity.current) { Stroke(8.dp.toPx(), cap = StrokeCap.Butt) }
        Canvas(modifier = Modifier.size(140.dp)) {
            // Insetting by half the stroke keeps the 8dp line inside the 140dp canvas, because a
            // stroke is centered on its path; the arc box is therefore 140 − 8 = 132dp wide.
            val strokeOffset = 8.dp.toPx()
            drawArc(
                color = AppColors.trackColor(),
                startAngle = 270f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(strokeOffset / 2, strokeOffset / 2),
                size = Size(size.width - 2 * (strokeOffset / 2), size.width - 2 * (strokeOffset / 2)),
                style = stroke
            )
        }
        // This indicator has the same size as the canvas and is drawn after it, so its arc paints
        // over the track ring.
        CircularProgressIndicator(
            modifier = Modifier.size(140.dp),
            progress = progress.value,
            color = AppColors.progressColor(),
            strokeWidth = 8.dp
        )
        // The label shows the remaining seconds, truncated, with a leading space: progress 0.5
        // gives 60 − 30 = " 30s", and progress 0.99 gives 0.6, shown as " 0s".
        Text(
            "${(60 - (60 * progress.value)).toInt()}s".let { " $it" },
            modifier = Modifier.align(Alignment.Center),
            style = AppTypography.circleLabelStyle().copy(color = AppColors.labelColor())
        )
    }
}
