package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import kotlinx.coroutines.delay
import theme.AppTypography

/**
 * A toast in the middle of the screen: the optional icon [show] above the text ([content], or
 * [annotatedContent] when given), on a dark panel of [backgroundAlpha] whose size follows
 * [lengthLong]. [onClose] runs [duration] ms after it appears, and the caller hides it then.
 */
@Composable
fun ToastMessage(
    content: String = "",
    show: Int? = null,
    lengthLong: CommonToastSize = CommonToastSize.MEDIUM,
    duration: Long = 2000L,
    onClose: () -> Unit = {},
    annotatedContent: AnnotatedString? = null,
    backgroundAlpha: Float = 0.8f,
) {
    val close = rememberUpdatedState(onClose)
    LaunchedEffect(content, annotatedContent) {
        delay(duration)
        close.value()
    }
    val width = when (lengthLong) {
        CommonToastSize.MEDIUM -> 208.dp
        CommonToastSize.LARGE -> 300.dp
        CommonToastSize.MAX -> 400.dp
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(width)
                .background(Color.Black.copy(alpha = backgroundAlpha), RoundedCornerShape(12.dp))
                .padding(horizontal = 16.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (show != null && show != 0) {
                Image(painter = painterResource(show), contentDescription = null, modifier = Modifier.size(40.dp))
            }
            val style = AppTypography.body.copy(color = Color.White)
            if (annotatedContent != null) {
                Text(text = annotatedContent, style = style, textAlign = TextAlign.Center)
            } else {
                Text(text = content, style = style, textAlign = TextAlign.Center)
            }
        }
    }
}

/** The plain-text form of [ToastMessage], as the main screen's toast state calls it. */
@Composable
fun ToastMessageText(
    content: String,
    show: Int? = null,
    lengthLong: CommonToastSize = CommonToastSize.MEDIUM,
    backgroundAlpha: Float = 0.8f,
    onClose: () -> Unit = {},
) {
    ToastMessage(content = content, show = show, lengthLong = lengthLong, onClose = onClose, backgroundAlpha = backgroundAlpha)
}
