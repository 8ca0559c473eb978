package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.checkout.model.ShareQuantity

/**
 * A dish of a bill in the refund dialog: its id, the dish and the quantity that can be refunded
 * (a share, e.g. 1/3 of a dish split between three bills).
 */
data class BillRefundDishItemModel(
    val id: String,
    val dish: DishesItem,
    val quantity: ShareQuantity,
)
