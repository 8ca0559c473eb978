package ui

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.ButtonSize
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/** The filled button of a main action, in the brand colour. */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) = PrimaryActionButton(modifier, contentModifier, text, size, enabled, onClick = onClick)

/** The button of a second action (cancel, back): dark text on a light grey background. */
@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) = SecondaryActionButton(modifier, contentModifier, text, size, enabled, onClick)

/** A filled action button in the accent colour. */
@Composable
fun ColoredActionButton(
    modifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    ActionButton(
        modifier = modifier,
        text = text,
        size = size,
        enabled = enabled,
        backgroundColor = AppColors2.accent,
        textStyle = AppTypography.button.copy(color = Color.White),
        onClick = onClick
    )
}

/** A button of a second action drawn as an outline: brand-coloured border and text on white. */
@Composable
fun OutlinedActionButton(
    modifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    ActionButton(
        modifier = modifier.border(1.dp, AppColors2.primary, RoundedCornerShape(8.dp)),
        text = text,
        size = size,
        enabled = enabled,
        backgroundColor = Color.White,
        textStyle = AppTypography.button.copy(color = AppColors2.primary),
        onClick = onClick
    )
}
