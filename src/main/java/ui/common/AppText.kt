package ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.utils.PriceFormatter
import theme.AppColors2
import theme.AppTypography

/**
 * One attribute line under a dish (a size, an option, an extra): its [text] and, when given, its
 * [price] in minor units at the end. A highlighted line takes the accent colour, a cancelled one is
 * struck through in the hint colour, and a line of a renamed dish is set in italics.
 */
@Composable
fun AppText(
    text: String,
    price: Long? = null,
    isHighlighted: Boolean = false,
    isCanceled: Boolean = false,
    bold: Boolean = false,
    isRename: Boolean = false
) {
    val color = when {
        isCanceled -> AppColors2.textHint
        isHighlighted -> AppColors2.accent
        else -> AppColors2.textSecondary
    }
    val style = AppTypography.label.copy(
        color = color,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        fontStyle = if (isRename) FontStyle.Italic else FontStyle.Normal,
        textDecoration = if (isCanceled) TextDecoration.LineThrough else TextDecoration.None
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = style,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        if (price != null && price != 0L) {
            Text(text = PriceFormatter.formatCurrency(price), style = style)
        }
    }
}
