/*
 * Holds one delivery order as Gson parses it from snake_case JSON keys. Fields with
 * @SerializedName map those keys onto camelCase properties, while the var fields without it depend
 * on their own names matching the JSON keys exactly.
 */
package com.fensaren.data.delivery.calrilio.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin provides a no-argument constructor and keys absent from
 * the JSON keep these defaults instead of being left null or zero.
 */
data class DeliveryListItemModel(

    @SerializedName("amount_display")
    val amountDisplay: Long = 0,
    @SerializedName("booking_pick_up_at")
    val bookingPickUpAt: BookingPickUpModel? = null,
    @SerializedName("currency")
    val currency: String = "",
    @SerializedName("delivery_method")
    val deliveryMethod: String = "",
    @SerializedName("dishes_quantity")
    val dishesQuantity: Int = 0,
    @SerializedName("driver")
    val driver: String? = "",
    @SerializedName("meal_number")
    val mealNumber: String = "",
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("pick_up_ttl")
    val pickUpTtl: Int = 0,
    var pick_up_at: Long = 0,
    var accepted_deadline_at: Long = 0,
    var order_at: Long = 0,
    @SerializedName("platform")
    val platform: String = "",
    @SerializedName("platform_order_id")
    val platformOrderId: String = "",
    @SerializedName("status")
    val status: String = "", //订单原始状态
    @SerializedName("flags")
    val flags: FlagsModel = FlagsModel(),

    var platform_merchant_name : String? = "",
    var delivery_status: String? = "", //订单配送状态
    var platform_store_id : String? = "", //门店ID
    var payment_method: String? = "",// 支付方式
    var is_urge : Boolean = false //是否被催单

)
