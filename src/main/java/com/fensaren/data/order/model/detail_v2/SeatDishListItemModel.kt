package com.fensaren.data.order.model.detail_v2

/**
 * A dish of an order taken by seat, with its seat number and the sub-order it was ordered in.
 */
data class SeatDishListItemModel(
    val seatNumber: String,
    val subOrder: SubOrderModel,
    val dishItem: DishesItem,
)
