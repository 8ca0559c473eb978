/*
 * Renders a full-screen welcome view: a cropped background drawable, then a centered column with
 * an optional remote image above a welcome message. The message comes from a string resource
 * formatted with the input state's text. A given image URL gets a query suffix before Coil loads
 * it into a fixed square, sized through scaleValue.
 */
package com.fensaren.module_common.ui.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.hardware.screen2.scaleValue
import com.fensaren.module_common.R
import app.customer.InputState

@Composable
internal fun Screen2Empty(state: InputState, imageUrl: String? = "") {
    // Children stack in declaration order, so the background is drawn first and the column sits
    // centered on top of it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_screen2_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The leading newline in the format argument puts the state's text on a line of its own
        // within the message.
        val text = stringResource(
            id = R.string.screen2_welcome,
            "\n${state.getText()}"
        )
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Null and empty URLs, including the default, skip the image entirely, leaving only
            // the text in the column.
            if (!imageUrl.isNullOrEmpty()) {
                var realUrl: String = imageUrl
                // A whitespace-only URL passes the check above but not this one, so it reaches the
                // painter without the suffix.
                if (realUrl.isNotBlank()){
                    // request the styled variant from the image host
                    realUrl = "$imageUrl?x-oss-process=style/type_0"
                    LogUtils.i(realUrl)
                }
                val painter = rememberAsyncImagePainter(
                    realUrl,
                    filterQuality = FilterQuality.High
                )
                // Crop fills the square and trims whatever overflows its aspect ratio.
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .width(240.scaleValue.dp)
                        .height(240.scaleValue.dp),
                    contentScale = ContentScale.Crop
                )
            }
            Text(
                text = text, style = TextStyle(
                    color = Color.White,
                    fontSize = 80.scaleValue.sp,
                    fontWeight = FontWeight.W600
                ), textAlign = TextAlign.Center
            )
        }
    }

}
