/*
 * Shows a blocking loading overlay: a full-screen layer that takes clicks, centred on a
 * translucent dark rounded panel with a spinner image that turns without end. One overload draws a
 * fixed 100dp square panel with no label. The other draws a 219dp-wide panel and adds a white,
 * centred caption under the spinner when the text is not blank. Each call keeps its own infinite
 * transition, so the spinner starts at 0 degrees when the view enters composition.
 */
package ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.R

@Composable
fun CommonLoadingView() {
    // Full-screen box swallows clicks while loading
    Box(modifier = Modifier
        .fillMaxSize()
        .clickableNoIndication {}, contentAlignment = Alignment.Center) {
        // Clip comes before background so the 0xCC-alpha fill follows the rounded shape, and
        // padding comes after so the fill also covers the padded area.
        Column(modifier = Modifier
            .size(100.dp)
            .clip(AppShapes.large())
            .background(Color(0xCC28282C))
            .padding(16.dp)
            , verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            val infiniteTransition = rememberInfiniteTransition()
            // Linear easing over 1000 ms turns the image 360 degrees each second at a steady
            // speed, and the jump from 360 back to 0 is invisible because both angles give the
            // same orientation.
            val rotate by infiniteTransition.animateFloat(
                initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing))
            )
            Image(
                painter = painterResource(R.drawable.loading),
                contentDescription = null,
                modifier = Modifier
                    .size(44.dp)
                    .rotate(rotate)
                    .clickableNoIndication {  })

        }
    }
}

/**
 * Use this overload when a message should appear with the spinner.
 */
@Composable
fun CommonLoadingView(text: String) {
    // The transparent background draws nothing, and the empty click handler stops taps from
    // reaching the content underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            .clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        // Width is fixed but height wraps the content, so the panel grows taller for a multi-line
        // caption.
        Column(
            modifier = Modifier
                .width(219.dp)
                .clip(AppShapes.large())
                .background(Color(0xCC28282C))
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            val infiniteTransition = rememberInfiniteTransition()
            val rotate by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing))
            )
            Image(
                painter = painterResource(R.drawable.loading),
                contentDescription = null,
                modifier = Modifier
                    .size(44.dp)
                    .rotate(rotate)
                    .clickableNoIndication {  }
            )
            // Blank text, such as "" or "   ", leaves the spinner alone in the wider panel.
            if (text.isNotBlank()) {
                Text(
                    text = text,
                    modifier = Modifier.padding(top = 8.dp),
                    style = AppTypography.body().copy(color = Color.White),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }

        }
    }
}
