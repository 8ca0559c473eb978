/*
 * Turns a delivery method code into localized printable text, passing unknown codes through
 * unchanged.
 */
package app.print3

import app.format.ResourceStrings
import com.fensaren.module_data.R

/**
 * 配送方式文案映射
 */
internal object DeliveryMethodText {
    fun getDeliveryMethodText(deliveryMethod: String): String {
        // For example, "dine_in" would print as "dine_in".
        return when (deliveryMethod) {
            "self_pick_up" -> ResourceStrings.getStringOrId(R.string.print_self_pick_up)
            "platform_delivery" -> ResourceStrings.getStringOrId(R.string.print_delivery)
            else -> deliveryMethod // 其他类型直接返回原值
        }
    }
}
