package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppTypography

/**
 * The shop configuration load in progress: [text] and [progress] (0 to 100) as a bar and a
 * percentage, on a dark rounded card centred over the screen.
 */
@Composable
fun LoadConfigProgressView(progress: Int, text: String) {
    val percent = progress.coerceIn(0, 100)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = text, style = AppTypography.body.copy(color = Color.White), textAlign = TextAlign.Center)
            LinearProgressIndicator(
                progress = percent / 100f,
                modifier = Modifier.width(240.dp),
                color = Color.White,
                backgroundColor = Color.White.copy(alpha = 0.3f)
            )
            Text(text = "$percent%", style = AppTypography.body.copy(color = Color.White))
        }
    }
}
