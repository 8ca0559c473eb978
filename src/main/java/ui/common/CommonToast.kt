/*
 * Shows a centered toast card with an optional icon above its text, laid over the whole screen,
 * and calls onDismissRequest after two seconds. The size argument picks one of two style sets.
 * LARGE gets a wider card, larger corner radius, padding, spacing, icon and text style, and every
 * other value gets the compact set. A full-screen box absorbs taps, so content underneath cannot
 * be clicked while the toast is shown.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import kotlinx.coroutines.delay
import theme.AppTypography

@Composable
fun CommonToast(
    text: String,
    iconRes: Int? = null,
    size: CommonToastSize = CommonToastSize.MEDIUM,
    onDismissRequest: () -> Unit
) {
    // Dismiss automatically two seconds after the text is shown
    LaunchedEffect(text) {
        // The effect is keyed on text, so a new text restarts the timer, while recomposing with
        // the same text keeps the running one. If the toast leaves composition first, the
        // coroutine is cancelled and onDismissRequest is not called.
        delay(2000)
        onDismissRequest()
    }

    // Only LARGE counts as large, and MEDIUM or any other CommonToastSize value falls through to
    // the compact styling below.
    val isLarge = size == CommonToastSize.LARGE
    val width = if (isLarge) 300.dp else 208.dp
    val shape = if (isLarge) RoundedCornerShape(12.dp) else RoundedCornerShape(8.dp)
    val backgroundColor = if (isLarge) Color.Black.copy(alpha = 0.8f) else Color(0xCC28282C)
    val padding = if (isLarge) PaddingValues(horizontal = 20.dp, vertical = 40.dp) else PaddingValues(16.dp)
    val arrangement = if (isLarge) Arrangement.spacedBy(20.dp, Alignment.CenterVertically) else Arrangement.spacedBy(8.dp, Alignment.CenterVertically)

    val iconSize = if (isLarge) 60.dp else 44.dp

    val textStyle = if (isLarge) {
        AppTypography.largeTextStyle().copy(color = Color.White)
    } else {
        AppTypography.mediumTextStyle().copy(color = Color.White)
    }

    // fillMaxSize with an empty click handler consumes touches across the screen, so they do not
    // reach the UI behind the toast.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication { },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(width)
                .clip(shape)
                .background(backgroundColor)
                .padding(padding),
            verticalArrangement = arrangement,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (iconRes != null) {
                // contentDescription is null, so the icon is decorative and the text carries the
                // message. The empty click handler consumes taps on the icon itself.
                Image(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .clickableNoIndication { }
                )
            }
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = textStyle
            )
        }
    }
}
