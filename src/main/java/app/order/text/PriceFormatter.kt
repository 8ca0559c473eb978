package app.order.text

import app.common.util.PriceFormatter
import kotlin.math.abs

fun formatSignedPrice(price: Long?): String {
    return price?.let {
        val absoluteValue = PriceFormatter.formatWithCurrency(abs(it))
        // Positive amounts print with "- ", zero and negatives with "+ "; null prints "-".
        if (it > 0) "- $absoluteValue" else "+ $absoluteValue"
    } ?: "-"
}

fun formatPrice(price: Long?, isNegative: Boolean = false): String {
    return price?.let {
        val price = PriceFormatter.formatWithCurrency(it)
        if (isNegative) "-$price" else price
    } ?: "-"
}
