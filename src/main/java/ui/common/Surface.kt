package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import theme.AppColors2

/**
 * A tappable card of a choice list: a light brand fill and a brand border while [selected], a
 * white card with a grey border otherwise. Taps call [onClick] while [enabled].
 */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) AppColors2.selectedBackground else AppColors2.surface, shape)
            .border(1.dp, if (selected) AppColors2.primary else AppColors2.border, shape)
            .clickable(enabled = enabled, onClick = onClick)
    ) {
        content()
    }
}
