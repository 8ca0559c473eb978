package app.order.text

import kotlin.math.abs

/** Amount texts of the order and bill detail rows, in the shop's currency (app.common.util.PriceFormatter). */
object PriceFormatter {

    fun formatSignedPrice(price: Long?): String {
        return price?.let {
            val absoluteValue = app.common.util.PriceFormatter.formatWithCurrency(abs(it))
            // Positive amounts print with "- ", zero and negatives with "+ "; null prints "-".
            if (it > 0) "- $absoluteValue" else "+ $absoluteValue"
        } ?: "-"
    }

    fun formatPrice(price: Long?, isNegative: Boolean = false): String {
        return price?.let {
            val price = app.common.util.PriceFormatter.formatWithCurrency(it)
            if (isNegative) "-$price" else price
        } ?: "-"
    }

    /** A discount or coupon total: shown as a deduction ("-" before it) when [isNegative]. */
    fun formatDiscountPrice(price: Long?, isNegative: Boolean = false): String = formatPrice(price, isNegative)
}
