package ui.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * A shop's time zone beside its name in a list (the store chooser): [timezone] as the back office
 * gives it, outlined in the brand colour while its row is [selected]. Nothing shows for a blank
 * time zone.
 */
@Composable
fun TimezoneLabel(timezone: String, selected: Boolean) {
    if (timezone.isBlank()) return
    val color = if (selected) AppColors2.primary else AppColors2.textSecondary
    Text(
        text = timezone,
        style = AppTypography.bodySmall.copy(color = color),
        modifier = Modifier
            .border(width = 0.5f.dp, color = color, shape = AppShapes.card)
            .padding(horizontal = 8.dp, vertical = 2.dp)
    )
}
