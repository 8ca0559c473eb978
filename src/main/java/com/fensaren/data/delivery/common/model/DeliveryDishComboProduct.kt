/*
 * Holds a delivery-side combo item as parsed by Gson: name, quantity, extra options, SKU, toppings
 * and pizza building details. toDishComboProduct turns it into the order-detail DishComboProduct.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo

data class DeliveryDishComboProduct(
    var name: String = "",
    var quantity: Int = 0,
    @SerializedName("extra_option_list") val extraOptionList: List<ExtraOptionList>?,
    @SerializedName("sku_id") val skuId: String? = null,
    @SerializedName("topping_list") val toppingList: List<ExtraTopping>? = null,
    @SerializedName("pizza_building_info") val pizzaBuildingInfo: PizzaBuildingInfo? = null
)
