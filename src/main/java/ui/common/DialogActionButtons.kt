package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.ButtonSize
import theme.AppColors2
import theme.AppTypography

/**
 * The button row at the bottom of a dialog: a confirm button labelled [textRes] and, when
 * [onCancel] is given and [showCancel] is set, a cancel button labelled [cancelTextRes] before it.
 * While [isLoading] the confirm button shows a spinner and takes no taps; [enabled] greys it out.
 */
@Composable
fun DialogActionButtons(
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    textRes: Int = R.string.common_confirm,
    cancelTextRes: Int = R.string.common_cancel,
    enabled: Boolean = true,
    showCancel: Boolean = true,
    isTransparentBg: Boolean = false,
    onCancel: (() -> Unit)? = null,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (isTransparentBg) Color.Transparent else Color.White),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showCancel && onCancel != null) {
            ActionButton(
                modifier = Modifier.weight(1f).height(48.dp),
                text = stringResource(cancelTextRes),
                size = ButtonSize.Large,
                backgroundColor = AppColors2.background,
                textStyle = AppTypography.button.copy(color = AppColors2.textPrimary),
                onClick = onCancel
            )
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            ActionButton(
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = if (isLoading) "" else stringResource(textRes),
                size = ButtonSize.Large,
                enabled = enabled && !isLoading,
                onClick = onClick
            )
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
            }
        }
    }
}
