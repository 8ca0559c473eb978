package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * A dish line sent with a checkout: the sub order it belongs to, the dish, the share of it paid
 * now, the special discount on that share and the service fee the dish carries.
 */
data class DishesItemListModel(
    @SerializedName("sub_order_id")
    val subOrderId: String = "",
    val dish_id: String = "",
    val quantity: Int = 0,
    val share_quantity: ShareQuantity? = null,
    val special_discount: SpecialDiscountModel? = null,
    val service_fee: Long? = null,
)
