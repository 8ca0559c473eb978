package com.fensaren.data.order.model.confirm

/**
 * One group of a combo dish of a new order with the products chosen in it.
 */
data class ComboGroupModel(
    var id: String = "",
    var group_items: List<ComboGroupProductModel> = emptyList(),
)

/**
 * A product chosen in a combo group: its id, line id, quantity, chosen extras and options and,
 * for a pizza, its toppings.
 */
data class ComboGroupProductModel(
    var id: String = "",
    var item_id: String = "",
    var quantity: Int = 0,
    var list_item: List<ExtraParamsModel>? = null,
    var single_item: List<ExtraParamsModel>? = null,
    var pizza_topppings: List<ExtraParamsModel>? = null,
)
