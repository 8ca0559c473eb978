/*
 * Lays out four text blocks left to right in one top-aligned Row, each with the same fixed size,
 * label and font size, so only the background colour differs. Their combined requested width is 4
 * × 270 = 1080dp.
 */
package app.ui.test

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * UI 测试块：四个 270dp×200dp、字号 60sp 的文字块（红/绿/蓝/黄底色）。
 */
@Composable
fun UITestView() {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // size comes before background, so the colour fills the whole 270×200dp box and not just
        // the text.
        Text(text = "270dp", modifier = Modifier.size(270.dp, 200.dp).background(Color.Red), fontSize = 60.sp)
        Text(text = "270dp", modifier = Modifier.size(270.dp, 200.dp).background(Color.Green), fontSize = 60.sp)
        Text(text = "270dp", modifier = Modifier.size(270.dp, 200.dp).background(Color.Blue), fontSize = 60.sp)
        Text(text = "270dp", modifier = Modifier.size(270.dp, 200.dp).background(Color.Yellow), fontSize = 60.sp)
    }
}
