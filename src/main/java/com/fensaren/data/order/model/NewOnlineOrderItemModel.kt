package com.fensaren.data.order.model

/**
 * One online (delivery platform) order on the online order list: its id, platform, number, status,
 * amount, dish count, times and courier.
 */
data class NewOnlineOrderItemModel(
    var order_id: String = "",
    var platform: String? = null,
    var platform_name: String? = null,
    var platform_icon: String? = null,
    var third_party_info: NewOnlineOrderThirdPartyInfo? = null,
    var meal_number: String? = null,
    var payment_method: String? = null,
    var flags: NewOnlineOrderFlags? = null,
    var status: String = "",
    var fare: NewOnlineOrderFare? = null,
    var dishes_quantity: Int = 0,
    var times: NewOnlineOrderTimes? = null,
    var delivery_info: NewOnlineOrderDeliveryInfo? = null,
)

/** The shop on the delivery platform that took the order. */
data class NewOnlineOrderThirdPartyInfo(
    var merchant_name: String? = null,
)

/** Flags of an online order. */
data class NewOnlineOrderFlags(
    var is_booking_order: Boolean? = null,
)

/** The amount of an online order as shown. */
data class NewOnlineOrderFare(
    var amount_display: Long? = null,
)

/** When an online order was placed and last updated. */
data class NewOnlineOrderTimes(
    var order_at: Long? = null,
    var update_at: Long? = null,
)

/** The courier of an online order. */
data class NewOnlineOrderDeliveryInfo(
    var driver_name: String? = null,
)
