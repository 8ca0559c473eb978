/*
 * Shows a looping Lottie loading animation at the centre of a box that also takes taps, so the
 * content beneath it can't be clicked while loading.
 */
package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * The caller's modifier sets the blocking area; with the default modifier the Box only wraps the
 * 72dp animation, so only that small area takes taps.
 */
@Composable
fun CommonLoading(modifier: Modifier = Modifier) {
    // 从Assets文件夹中读取Lottie文件
    val composition = rememberLottieComposition(
        LottieCompositionSpec.Asset("lottie_loading.json")
    )

    // 空点击用于拦截下层的点击事件
    Box(
        modifier = modifier.clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        // composition.value stays null until the asset is parsed. It then loops without end, and
        // restartOnPlay starts it from the beginning whenever playback resumes.
        LottieAnimation(
            composition = composition.value,
            modifier = Modifier.size(72.dp),
            restartOnPlay = true,
            iterations = LottieConstants.IterateForever //无限播放
        )
    }
}
