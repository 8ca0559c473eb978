/*
 * Draws a clickable button as an outer Box holding a Row with an optional icon and optional text,
 * plus a dimming overlay while disabled. The Row carries the background colour and the click
 * handling, and how it is sized depends on whether padding is given. Press changes reported by
 * clickWithEffect set a remembered flag that swaps in the pressed icon. Taps still reach
 * clickWithEffect while disabled, but onClick runs only when enabled is true.
 */
package app.tabs

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickWithEffect
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import theme.AppColors
import theme.AppTypography

@Composable
fun CommonButton(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    icon: Painter? = null,
    pressedIcon: Painter? = null,
    text: String = "",
    textStyle: TextStyle = AppTypography.buttonTextStyle().copy(color = Color.White),
    enabled: Boolean = true,
    iconTint: Color? = null,
    rippleColor: Color? = null,
    iconSize: Dp? = null,
    padding: PaddingValues? = null,
    spacing: Dp = 12.dp,
    buttonStyle: ButtonEnableStyle = ButtonEnableStyle.Black,
    onClick: () -> Unit
) {
    // Press state survives recomposition and is updated through onPressedChange; it only changes
    // what is drawn when pressedIcon is set.
    val isPressed = remember { mutableStateOf(false) }
    // With no rippleColor the ripple reuses the background colour, so a black button gets a black
    // ripple.
    val effectiveRipple = rippleColor ?: backgroundColor

    Box(modifier = modifier, contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
        Row(
            modifier = run {
                // Starts from an empty Modifier; the outer Box passes its minimum size down, so
                // the Row still fills a size set on the outer Box.
                var clickModifier: Modifier = Modifier
                // With padding, the Row is not told to fill the Box, so it sizes to its content
                // plus the padding, still no smaller than the Box's minimum size.
                if (padding != null) {
                    clickModifier = clickModifier
                        .background(backgroundColor)
                        .clickWithEffect(
                            onClick = {
                                if (enabled) onClick()
                            },
                            onPressedChange = { isPressed.value = it },
                            backgroundColor = effectiveRipple
                        )
                    // Applied after background and click, so the padding adds inner space that is
                    // still tinted and tappable.
                    clickModifier = clickModifier.padding(padding)
                } else {
                    // Without padding, the Row fills the whole Box first, so the background and
                    // click area cover the full button size.
                    clickModifier = clickModifier.fillMaxSize()
                    clickModifier = clickModifier.background(backgroundColor)
                    clickModifier = clickModifier.clickWithEffect(
                        onClick = {
                            if (enabled) onClick()
                        },
                        onPressedChange = { isPressed.value = it },
                        backgroundColor = effectiveRipple
                    )
                }
                clickModifier
            },
            horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon != null) {
                // Without iconSize the Image falls back to the painter's own intrinsic size.
                val iconModifier = if (iconSize != null) {
                    Modifier.size(iconSize)
                } else {
                    Modifier
                }
                // Shows pressedIcon only while a press is active and one was supplied, otherwise
                // icon; iconTint, when set, tints whichever one is shown.
                Image(
                    painter = if (pressedIcon != null && isPressed.value) pressedIcon else icon,
                    contentDescription = null,
                    modifier = iconModifier,
                    colorFilter = iconTint?.let { ColorFilter.tint(it) },
                )
            }
            // An empty text, the default, leaves out the Text entirely, so an icon-only button
            // holds just the Image.
            if (text.isNotEmpty()) {
                Text(
                    text = text,
                    modifier = textModifier,
                    style = textStyle,
                )
            }
        }
        // Overlay that dims the button while it is disabled
        if (!enabled) {
            // Drawn after the Row so it sits on top, matching the outer Box so it covers the
            // button's bounds.
            Box(
                modifier = Modifier.matchParentSize().background(
                    if (buttonStyle == ButtonEnableStyle.White) {
                        // Only the White style gets the white overlay; Black and any other style
                        // fall through to the black overlay.
                        AppColors.disabledOverlayWhite()
                    } else {
                        AppColors.disabledOverlayBlack()
                    }
                )
            )
        }
    }
}
