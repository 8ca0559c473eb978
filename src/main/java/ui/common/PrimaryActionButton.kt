package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.fensaren.module_common.ui.view.ButtonSize
import theme.AppColors2
import theme.AppTypography

/** The confirm button of a dialog: brand colour when [isPositive], else the secondary look. */
@Composable
fun PrimaryActionButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    isPositive: Boolean = true,
    onClick: () -> Unit = {}
) {
    ActionButton(
        modifier = modifier,
        contentModifier = contentModifier,
        text = text,
        size = size,
        enabled = enabled,
        backgroundColor = if (isPositive) AppColors2.primary else AppColors2.background,
        textStyle = AppTypography.button.copy(color = if (isPositive) Color.White else AppColors2.textPrimary),
        onClick = onClick
    )
}

/** The cancel or other second button of a dialog: dark text on a light grey background. */
@Composable
fun SecondaryActionButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    PrimaryActionButton(
        modifier = modifier,
        contentModifier = contentModifier,
        text = text,
        size = size,
        enabled = enabled,
        isPositive = false,
        onClick = onClick
    )
}
