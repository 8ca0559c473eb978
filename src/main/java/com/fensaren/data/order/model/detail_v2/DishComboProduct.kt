/*
 * Holds one product inside a dish combo, as Gson reads it from order-detail JSON; SerializedName
 * maps the snake_case keys onto camelCase properties.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent strings stay empty, quantity zero, and the lists and
 * pizza info null.
 */
data class DishComboProduct(
    var id: String = "",
    @SerializedName("item_id")
    var itemId: String = "",
    var name: String = "",
    var quantity: Int = 0,
    @SerializedName("extra_needing_list")
    var extraNeedings: List<ExtraNeeding>? = null,
    @SerializedName("extra_option_list")
    var extraOptions: List<ExtraOptions>? = null,
    @SerializedName("sku_id")
    var skuId: String = "",
    @SerializedName("topping_list")
    var toppingList: List<ExtraTopping>? = null,
    @SerializedName("is_pizza_building")
    var isPizzaBuilding: Boolean = false,
    @SerializedName("pizza_building_info")
    var pizzaBuildingInfo: PizzaBuildingInfo? = null
)
