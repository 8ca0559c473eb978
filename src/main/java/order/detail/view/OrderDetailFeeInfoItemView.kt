/*
 * Draws one full-width row with the title on the left and the content pushed to the right edge by
 * SpaceBetween. Both texts are vertically centred and use the same body style and text colour.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import theme.AppColors2
import theme.AppTypography

@Composable
fun OrderDetailFeeInfoItemView(title: String, content: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, style = AppTypography.body().copy(color = AppColors2.textColor()))
        Text(text = content, style = AppTypography.body().copy(color = AppColors2.textColor()))
    }
}
