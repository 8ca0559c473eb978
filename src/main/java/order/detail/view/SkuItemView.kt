/*
 * Renders a rounded, bordered white chip showing a dish name and, when a price is given, the
 * formatted price after it. The price string is computed first. It is then appended to the name
 * inside one annotated Text, so both parts share a typography style while each span gets its own
 * color. Cancellation takes precedence over selection for color and strikes through both spans.
 */
package order.detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import androidx.compose.ui.text.style.TextDecoration
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * A null price gives a name-only chip. The selected flag has no visible effect while isCanceled is
 * true.
 */
@Composable
fun SkuItemView(
    name: String,
    price: Long? = null,
    selected: Boolean = false,
    isCanceled: Boolean = false
) {
    // A zero price is rendered with a separately built format.
    val priceText = when {
        // This empty string is never displayed, because the price span is appended only when price
        // is non-null.
        price == null -> ""
        // Nonzero prices, including negative ones, use the formatter's default pattern. A price of
        // 0L falls through to the else branch.
        price != 0L -> PriceFormatter.formatWithCurrency(price)
        else -> PriceFormatter.formatWithCurrency(price, PriceFormatter.buildPattern(false))
    }

    // The 32dp minimum width keeps very short names from shrinking the chip. Clipping comes before
    // the background, so the fill follows the same corner shape the border draws.
    Box(
        modifier = Modifier
            .widthIn(min = 32.dp)
            .wrapContentHeight()
            .clip(AppShapes.cornerShape())
            .background(Color.White)
            .border(0.5.dp, AppColors2.borderColor(), AppShapes.cornerShape())
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = buildAnnotatedString {
                // When selected, name and price both take the accent color; otherwise the name is
                // primary and the price secondary. A cancelled dish's chip is struck through in the
                // hint color.
                withStyle(
                    style = SpanStyle(
                        color = if (isCanceled) AppColors2.hintTextColor() else if (selected) AppColors2.accentColor() else AppColors2.primaryTextColor(),
                        textDecoration = if (isCanceled) TextDecoration.LineThrough else null
                    )
                ) { append(name) }

                if (price != null) {
                    // The two leading spaces separate the price from the name. The decoration is
                    // repeated here so a cancelled chip is struck through across both spans.
                    withStyle(
                        style = SpanStyle(
                            color = if (isCanceled) AppColors2.hintTextColor() else if (selected) AppColors2.accentColor() else AppColors2.secondaryTextColor(),
                            textDecoration = if (isCanceled) TextDecoration.LineThrough else null
                        )
                    ) { append("  $priceText") }
                }
            },
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = AppTypography.bodyStyle()
        )
    }
}
