/*
 * Turns raw order type, order channel and cash drawer operation codes into the text printed on
 * receipts. The three functions are independent lookups with no shared state. Known codes resolve
 * to a localized string from ResourceStrings or to a fixed literal, and any other code is returned
 * unchanged.
 */
package app.print3

import com.fensaren.module_data.R
import app.format.ResourceStrings

/** Printed names of order types, order channels and cash drawer operations. */
object OrderLabels {

    /**
     * Matching is exact and case sensitive, so "In-Store" falls through to the else branch and
     * prints as "In-Store".
     */
    fun typeName(orderType: String): String {
        return when (orderType) {
            "self-delivery" -> ResourceStrings.getStringOrId(R.string.print_merchant_delivery)
            "merchant-delivered" -> ResourceStrings.getStringOrId(R.string.print_delivery)
            "take-away" -> ResourceStrings.getStringOrId(R.string.print_takeaway)
            "in-store" -> ResourceStrings.getStringOrId(R.string.print_dine_in)
            "self_pick_up" -> ResourceStrings.getStringOrId(R.string.print_self_pick_up)
            "veltalia" -> "Veltalia"
            "dralarel" -> "Dralarel"
            "shopeefood" -> "Shopeefood"
            "calrilio" -> "HOXXES"
            else -> orderType
        }
    }

    /**
     * Every channel name here is a fixed literal and is not localized, unlike the operation names.
     */
    fun channelName(orderChannel: String): String {
        return when (orderChannel) {
            "e-menu" -> "QR"
            "applet" -> "Mini program"
            "kiosk" -> "Kiosk"
            "merchant" -> "POS"
            "online_ordering" -> "Online ordering"
            else -> {
                orderChannel
            }
        }
    }

    fun operationName(operation: String): String {
        return when (operation) {
            "temp_charge" -> ResourceStrings.getStringOrId(R.string.print_temporary_charge)
            "cancel_order" -> ResourceStrings.getStringOrId(R.string.print_cancel_order)
            "cancel_dishes" -> ResourceStrings.getStringOrId(R.string.print_cancel_product)
            "refund_order" -> ResourceStrings.getStringOrId(R.string.print_special_case_type_refund)
            "open_price" -> ResourceStrings.getStringOrId(R.string.print_special_case_type_open_price)
            "round_down" -> ResourceStrings.getStringOrId(R.string.new_print_round_down)
            "discount" -> ResourceStrings.getStringOrId(R.string.pay_order_discount)
            "use_coupon" -> ResourceStrings.getStringOrId(R.string.voucher)
            else -> {
                // An unknown or empty operation code is returned as is, so the printout shows the
                // raw code instead of failing.
                operation
            }
        }
    }
}
