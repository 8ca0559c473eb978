/*
 * Renders one centered, full-width option row for a delivery drop-down, using the accent colour
 * when selected and the primary text colour otherwise.
 */
package order.manual.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography

@Composable
fun deliverySingleDropDownListItem(
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit

){
    // The background comes before the click and padding modifiers, so both the white fill and the
    // tap area cover the full row, including its 16 dp vertical padding.
    Text(
        text = text,
        style = AppTypography.body()
            .copy(color = if(selected) AppColors2.accent() else AppColors2.textPrimary()),
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickableNoIndication { onClick() }
            .padding(vertical = 16.dp),
        textAlign = TextAlign.Center
    )
}
