package checkout.ghl

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/** One terminal of the device picker: its label with a radio mark; a tap selects it. */
@Composable
internal fun DeviceListItem(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .border(1.dp, if (selected) AppColors2.borderActive() else AppColors2.borderNormal(), AppShapes.medium)
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text = text, style = AppTypography.body1.copy(color = AppColors2.bodyText()))
    }
}

/** The picker's switch: on keeps the chosen terminal for the next payments; a tap flips it. */
@Composable
internal fun DeviceListToggle(checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = "Use this terminal next time", style = AppTypography.body1.copy(color = AppColors2.bodyText()))
        Switch(checked = checked, onCheckedChange = { onToggle() })
    }
}
