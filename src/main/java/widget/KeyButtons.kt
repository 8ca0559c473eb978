package widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import theme.AppTypography

/** The keys of the on-screen keypads. */
object KeyButtons {

    /**
     * One keypad key on [backgroundColor]: the [painter] icon when [showIcon] is set, else [text]
     * in [textStyle]; a tap calls [onClick].
     */
    @Composable
    fun CalculatorKey(
        modifier: Modifier = Modifier,
        iconModifier: Modifier = Modifier,
        painter: Painter? = null,
        backgroundColor: Color,
        showIcon: Boolean = false,
        text: String = "",
        textStyle: TextStyle = AppTypography.keypadNumber,
        onClick: () -> Unit,
    ) {
        Box(
            modifier = modifier
                .background(backgroundColor)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            if (showIcon && painter != null) {
                Image(painter = painter, contentDescription = null, modifier = iconModifier)
            } else {
                Text(text = text, style = textStyle)
            }
        }
    }
}
