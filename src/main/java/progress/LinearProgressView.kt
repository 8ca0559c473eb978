/*
 * Shows a 336dp horizontal progress bar with a seconds label that moves along with the filled end.
 * The bar is driven by the qrAnimation value from OnlinePayViewModel, animated toward 1 over 90
 * seconds. Because both the bar and the label read that one value, they stay in step on every
 * recomposition.
 */
package progress

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun LinearProgressView() {

    val payViewModel: OnlinePayViewModel = viewModel()

    // 倒计时动画
    LaunchedEffect(Unit) {
        // This uses the same shared value as the circular view but a 90-second duration, so the
        // rate depends on which view starts the animation.
        payViewModel.qrAnimation.animateTo(1f, animationSpec = tween(90 * 1000, easing = LinearEasing))
    }

    Box(modifier = Modifier
        .wrapContentWidth()
        .height(12.dp)) {
        // The background and the clip both use barShape, so the track colour is drawn inside the
        // same rounded outline as the fill.
        LinearProgressIndicator(
            modifier = Modifier
                .size(336.dp, 12.dp)
                .background(AppColors.trackColor(), AppShapes.barShape())
                .clip(AppShapes.barShape()),
            progress = payViewModel.qrAnimation.value,
            backgroundColor = AppColors.trackColor(),
            color = AppColors.progressColor(),
        )
        // The remaining time is 90 − 90 × progress, truncated; at progress 0.5 it shows " 45s".
        Text(" ${(90 - (90 * payViewModel.qrAnimation.value)).toInt()}s",
            modifier = Modifier.padding(start = 8.dp + (336 * payViewModel.qrAnimation.value).dp),
            style = AppTypography.barLabelStyle().copy(color = AppColors.progressColor())
        )
    }
}
