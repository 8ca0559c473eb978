/*
 * Describes one dish line of a delivery order as Gson parses it: fare, quantity, options,
 * toppings, SKU, tax and weight flags, categories, combo groups and pizza setup. Fields without a
 * SerializedName annotation map to the JSON keys that match their snake_case names.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail.SkuAttribute
import com.fensaren.data.order.model.detail_v2.CategoryList
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo

data class DishesItemInfoItemModel(
    @SerializedName("fare")
    val fare: ItemFareModel,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("quantity")
    val quantity: String,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("extra_option_list")
    val extraOptionList: List<ExtraOptionList>?,
    @SerializedName("topping_list")
    val toppingList: List<ExtraTopping>? = null,
    val sku_attribute: SkuAttribute?,
    val is_inclusive_tax: Boolean?,
    val is_open_price: Boolean?,
    val is_tax_free: Boolean?,
    var is_weight_dishes: Boolean?,
    var weight: Double?,
    var weight_unit: String?,
    val spu_id: String?,
    var categories: List<CategoryList>? = null,
    var custom_code: String? = "",
    val is_ready: Boolean? = null,
    @SerializedName("combo_groups")
    var comboGroups: List<DeliveryDishComboGroup>? = null,
    val pizza_building_info: PizzaBuildingInfo? = null,
)
