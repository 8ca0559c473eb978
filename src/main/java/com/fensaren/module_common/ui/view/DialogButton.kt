package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton

/**
 * The light secondary button of dialogs and setting cards: dark text on the dialog background,
 * sized by [size].
 */
@Composable
fun DialogButton(
    modifier: Modifier = Modifier,
    text: String = "",
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
) {
    ActionButton(
        modifier = modifier,
        text = text,
        size = size,
        enabled = enabled,
        backgroundColor = AppColors.dialogBackground,
        textStyle = AppTypography.button.copy(color = AppColors.textColor),
        onClick = onClick
    )
}
