package com.fensaren.module_common.ui.view

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton

/**
 * The cancel and confirm buttons at the bottom of a dialog, side by side with equal widths. The
 * confirm button takes clicks only while [confirmEnabled].
 */
@Composable
fun DialogButtons(
    modifier: Modifier = Modifier,
    @StringRes cancelText: Int,
    @StringRes confirmText: Int,
    confirmEnabled: Boolean = true,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        ActionButton(
            modifier = Modifier.weight(1f).height(48.dp),
            text = stringResource(cancelText),
            backgroundColor = AppColors.dialogBackground,
            textStyle = AppTypography.button.copy(color = AppColors.textColor),
            onClick = onCancel
        )
        ActionButton(
            modifier = Modifier.weight(1f).height(48.dp),
            text = stringResource(confirmText),
            enabled = confirmEnabled,
            disabledBackgroundColor = AppColors.divider,
            onClick = { if (confirmEnabled) onConfirm() }
        )
    }
}
