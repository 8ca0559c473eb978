package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import com.fensaren.module_common.ui.view.ButtonSize
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/** The least height of an [ActionButton] of each [ButtonSize]; a height set in the modifier wins. */
internal fun ButtonSize.minHeight(): Dp = when (this) {
    ButtonSize.Small -> 32.dp
    ButtonSize.Medium -> 40.dp
    ButtonSize.Large -> 48.dp
    ButtonSize.ExtraLarge -> 56.dp
}

/**
 * The app's filled action button: an optional icon and a one-line label on a rounded coloured
 * background. While not enabled it is dimmed by an overlay ([style] picks a white or black one) and
 * a tap goes to [onDisabledClick] when [clickableWhenDisabled] is set; otherwise taps go to [onClick].
 */
@Composable
fun ActionButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    backgroundColor: Color = AppColors2.primary,
    disabledBackgroundColor: Color? = null,
    textStyle: TextStyle = AppTypography.button.copy(color = Color.White),
    textModifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
    painter: Painter? = null,
    iconSize: Dp = 20.dp,
    iconSpacing: Dp = 8.dp,
    cornerRadius: Dp = 8.dp,
    style: ButtonEnableStyle = ButtonEnableStyle.White,
    clickableWhenDisabled: Boolean = false,
    onDisabledClick: () -> Unit = {},
    onClick: () -> Unit = {}
) {
    val shape = RoundedCornerShape(cornerRadius)
    val background = if (!enabled && disabledBackgroundColor != null) disabledBackgroundColor else backgroundColor
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = size.minHeight())
            .clip(shape)
            .background(background, shape)
            .clickable(enabled = enabled || clickableWhenDisabled) {
                if (enabled) onClick() else onDisabledClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = contentModifier.padding(contentPadding),
            horizontalArrangement = Arrangement.spacedBy(iconSpacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (painter != null) {
                Image(painter = painter, contentDescription = null, modifier = Modifier.size(iconSize))
            }
            // An icon-only button has no label.
            if (text.isNotEmpty()) {
                Text(
                    text = text,
                    modifier = textModifier,
                    style = textStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // A disabled button with its own disabled colour needs no dimming overlay.
        if (!enabled && disabledBackgroundColor == null) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        if (style == ButtonEnableStyle.White) AppColors.disabledOverlayWhite() else AppColors.disabledOverlayBlack(),
                        shape
                    )
            )
        }
    }
}
