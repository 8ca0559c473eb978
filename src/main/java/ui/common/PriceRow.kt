package ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import theme.AppTypography

/**
 * A row of a price list: [title] on the left, [amount] with [operator] before it (e.g. "-" for a
 * discount) on the right, both in [textColor] and bold when [isBold]. With [onClick] the whole row
 * takes the tap.
 */
@Composable
fun PriceRow(
    modifier: Modifier = Modifier,
    title: String,
    textColor: Color,
    amount: Long,
    operator: String = "",
    isBold: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val style = AppTypography.bodyStyle().copy(
        color = textColor,
        fontWeight = if (isBold) FontWeight.Bold else AppTypography.bodyStyle().fontWeight
    )
    Row(
        modifier = if (onClick != null) modifier.clickableNoIndication { onClick() } else modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes the spare width, which keeps the amount at the row's end.
        Text(modifier = Modifier.weight(1f), text = title, style = style)
        Text(text = operator + PriceFormatter.formatWithCurrency(amount), style = style)
    }
}
