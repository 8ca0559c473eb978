/*
 * Draws a tag chip at least 95dp wide that shows a name and, when amount is not zero, the amount
 * formatted with its currency. Both parts go into one annotated string with the same tag text
 * colour, inside a clipped, tinted Box.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.PriceFormatter

@Composable
fun ReturnTagItem(name: String, amount: Long = 0L) {
    // clip comes before background, so the background is painted only inside the tag shape.
    // widthIn stops short names from shrinking the chip below 95dp.
    Box(
        modifier = Modifier
            .widthIn(min = 95.dp)
            .wrapContentHeight()
            .clip(AppShapes.tag())
            .background(AppColors.tagBackground()),
        contentAlignment = Alignment.Center
    ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(style = SpanStyle(color = AppColors.tagText())) {
                            append(name)
                        }
                        // The amount is only shown when one is set
                        if (amount != 0L) {
                            withStyle(style = SpanStyle(color = AppColors.tagText())) {
                                // The two leading spaces separate the amount from the name.
                                // Because zero counts as unset, the default 0L and a real zero
                                // amount both show only the name, while a negative amount is still
                                // appended.
                                append("  " + PriceFormatter.formatWithCurrency(amount))
                            }
                        }
                    },
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                    style = AppTypography.tag()
                )
            }
        }
}
