/*
 * Describes one delivery order as Gson reads it from JSON. Annotated properties take the key named
 * in @SerializedName, while unannotated vars such as pick_up_at and is_urge match keys spelled
 * like the field itself. Each property has a default, so an absent key leaves 0, an empty string,
 * false or null.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

/**
 * bookingPickUpAt is the only nested object that defaults to null, whereas flags gets a new
 * FlagsModel; driver and the last four vars are nullable yet start as empty strings.
 */
data class DeliveryListItemModel(
    @SerializedName("amount_display") val amountDisplay: Long = 0,
    // 预约取餐时间信息
    @SerializedName("booking_pick_up_at") val bookingPickUpAt: BookingPickUpModel? = null,
    @SerializedName("currency") val currency: String = "",
    @SerializedName("delivery_method") val deliveryMethod: String = "",
    @SerializedName("dishes_quantity") val dishesQuantity: Int = 0,
    @SerializedName("driver") val driver: String? = "",
    // 单独的外卖单号
    @SerializedName("meal_number") val mealNumber: String = "",
    // 外卖聚合平台order_id
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("pick_up_ttl") val pickUpTtl: Int = 0,
    // 外卖取餐时间
    var pick_up_at: Long = 0,
    // 接单后的截止时间
    var accepted_deadline_at: Long = 0,
    // 是否催单
    var is_urge: Boolean = false,
    // 下单时间
    var order_at: Long = 0,
    // 外卖平台
    @SerializedName("platform") val platform: String = "",
    // 平台订单id
    @SerializedName("platform_order_id") val platformOrderId: String = "",
    // 订单状态
    @SerializedName("status") val status: String = "",
    @SerializedName("flags") val flags: FlagsModel = FlagsModel(),
    var platform_merchant_name: String? = "",
    var delivery_status: String? = "",
    var platform_store_id: String? = "",
    var payment_method: String? = "",
)
