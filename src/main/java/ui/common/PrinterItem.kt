package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography

/**
 * One choice of a single-choice list: a radio mark, checked while [selectPosition] holds this
 * item's [position], and its [text]. A tap anywhere on the row calls [click].
 */
@Composable
fun PrinterItem(selectPosition: State<Int>, position: Int, text: String, click: () -> Unit) {
    val selected = selectPosition.value == position
    Row(
        modifier = Modifier
            .clickable { click() }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.size(24.dp),
            colors = RadioButtonDefaults.colors(selectedColor = AppColors2.primary, unselectedColor = AppColors2.border)
        )
        Text(text = text, style = AppTypography.body.copy(color = AppColors2.textPrimary))
    }
}
