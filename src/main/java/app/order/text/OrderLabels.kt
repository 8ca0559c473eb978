/*
 * Turns raw order field codes into translated display text using string resources looked up
 * through StringResourceUtils. Each formatter matches known codes to a resource and returns any
 * code it does not know unchanged. formatFilterValue picks the right formatter for a filter type.
 * The three-argument formatOrderType adds a table number or tab name to the one-argument label. No
 * state is kept, so the functions can be called in any order.
 */
package app.order.text

import app.pricing.PaymentChannels
import app.common.util.StringResourceUtils
import com.fensaren.data.order.model.FilterType
import com.fensaren.module_order_list.R

/** Display texts of the order list filters and columns (status, type, payment, source, ...). */
object OrderLabels {

    /**
     * The exact "completed" match is tried first. After it, any code that merely contains
     * "cancelled" shows the canceled text. The match is case-sensitive, so "CANCELLED" passes
     * through here unchanged.
     */
    fun formatOrderStatus(requestString: String): String {
        return when {
            requestString == "completed" -> StringResourceUtils.getTranslatedString(R.string.order_status_completed)
            requestString.contains("cancelled") -> StringResourceUtils.getTranslatedString(R.string.order_status_canceled)
            else -> requestString
        }
    }

    fun formatDeliveryMethod(requestString: String): String {
        return when (requestString) {
            "platform_delivery" -> StringResourceUtils.getTranslatedString(R.string.order_type_delivery)
            "self_pick_up" -> StringResourceUtils.getTranslatedString(R.string.order_type_self_pick_up)
            else -> requestString
        }
    }

    /**
     * A non-empty channel list wins and requestString is then ignored: each channel is labelled by
     * PaymentChannels and joined with ", ", so two channels give "labelA, labelB". Only a null or
     * empty list falls back to the offline/online mapping.
     */
    fun formatPaymentMethod(requestString: String, requestStrings: List<String>?): String {
        return if (requestStrings.isNullOrEmpty()) {
            when (requestString) {
                "offline" -> StringResourceUtils.getTranslatedString(R.string.order_payment_method_cashier)
                "online" -> StringResourceUtils.getTranslatedString(R.string.order_payment_method_online)
                else -> requestString
            }
        } else {
            requestStrings.joinToString(", ") { payChannel ->
                PaymentChannels.getPayChannelLabel(payChannel)
            }
        }
    }

    fun formatSource(requestString: String): String {
        return when (requestString) {
            "e-menu" -> StringResourceUtils.getTranslatedString(R.string.qr)
            "applet" -> StringResourceUtils.getTranslatedString(R.string.mini_program)
            "kiosk" -> StringResourceUtils.getTranslatedString(R.string.kiosk)
            "online_ordering" -> StringResourceUtils.getTranslatedString(R.string.online_ordering)
            "merchant" -> StringResourceUtils.getTranslatedString(R.string.pos)
            else -> requestString
        }
    }

    /**
     * These codes are upper-case and matched exactly, so "paid" is returned as is. "CANCELLED"
     * shares its canceled text with formatOrderStatus.
     */
    fun formatPaymentStatus(requestString: String): String {
        return when (requestString) {
            "PAID" -> StringResourceUtils.getTranslatedString(R.string.order_status_paid)
            "UNPAID" -> StringResourceUtils.getTranslatedString(R.string.order_status_unpaid)
            "CANCELLED" -> StringResourceUtils.getTranslatedString(R.string.order_status_canceled)
            "REFUNDED" -> StringResourceUtils.getTranslatedString(R.string.order_status_refunded)
            else -> requestString
        }
    }

    /**
     * "merchant-delivered" uses the same delivery text as "platform_delivery" in
     * formatDeliveryMethod.
     */
    fun formatOrderType(requestString: String): String {
        return when (requestString) {
            "in-store" -> StringResourceUtils.getTranslatedString(R.string.order_type_dine_in)
            "take-away" -> StringResourceUtils.getTranslatedString(R.string.order_type_takeaway)
            "merchant-delivered" -> StringResourceUtils.getTranslatedString(R.string.order_type_delivery)
            else -> requestString
        }
    }

    /**
     * The order type with where it is served, as the order-type change slip prints it: a table
     * order with its table number ("Dine in 12"), a bar tab with its name, others the type alone.
     */
    fun formatOrderType(requestString: String, tableNum: String, barTabName: String): String {
        // "bar_tab" takes the tab name, and take-away or merchant delivery take no place. Every
        // other code, including "in-store" and unknown ones, takes the table number.
        val place = when (requestString) {
            "bar_tab" -> barTabName
            "take-away", "merchant-delivered" -> ""
            else -> tableNum
        }
        // Empty parts are dropped so no stray space appears. "take-away" gives the label alone,
        // and "in-store" with table "12" gives the dine-in label plus " 12". "bar_tab" is not
        // mapped by the one-argument formatter, so its raw code comes before the tab name.
        return listOf(formatOrderType(requestString), place)
            .filter { it.isNotEmpty() }
            .joinToString(" ")
    }

    /**
     * 将筛选条件的值转换为显示文本
     * @param filerType 筛选类型
     * @param requestString 筛选值
     * @param requestStrings 支付渠道列表（当 filerType 为 PaymentMethod 时使用）
     * @return 转换后的显示文本
     */
    fun formatFilterValue(
        filerType: FilterType,
        requestString: String,
        requestStrings: List<String>? = null,
    ): String {
        // Because `when` is used as an expression, every FilterType must have a branch. PayChannel
        // values are shown raw. Status uses the payment-status codes, while DeliveryStatus uses
        // formatOrderStatus. requestStrings is only read for PaymentMethod.
        return when (filerType) {
            FilterType.Type -> formatOrderType(requestString)
            FilterType.PayChannel -> requestString
            FilterType.PaymentMethod -> formatPaymentMethod(
                requestString = requestString,
                requestStrings = requestStrings
            )
            FilterType.Status -> formatPaymentStatus(requestString)
            FilterType.DeliveryMethod -> formatDeliveryMethod(requestString)
            FilterType.DeliveryStatus -> formatOrderStatus(requestString)
            FilterType.Source -> formatSource(requestString)
        }
    }
}
