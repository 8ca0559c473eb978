/*
 * One dish line of an order as the order detail sends it: the dish and SKU, its extras (options,
 * needings, toppings, combo groups), price (fare), discount, share, weight and status.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.ShareQuantity
import com.google.gson.annotations.SerializedName

data class DishesItem(
    var category_list: List<CategoryList>? = null,
    @SerializedName("extra_needing_list")
    var extraNeedings: List<ExtraNeeding>? = null,
    @SerializedName("extra_option_list")
    var extraOptions: List<ExtraOptions>? = null,
    @SerializedName("topping_list")
    var toppingList: List<ExtraTopping>? = null,
    var id: String = "",
    var imgs: MutableList<String>? = null,
    var quantity: Int = 0,
    @SerializedName("sku_id")
    var skuId: String = "",
    @SerializedName("sku_name")
    var skuName: String = "",
    @SerializedName("spu_id")
    var spuId: String = "",
    @SerializedName("spu_name")
    var spuName: String = "",
    // e.g. canceled / food_back
    var status: String = "",
    var spec: Spec = Spec(),
    var spec_type: String? = null,
    var is_open_price: Boolean = false,
    var fare: DishesFare? = null,
    var remark: String? = null,
    var special_discount: DishSpecialDiscount? = null,
    var is_takeaway: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    var is_weight_dishes: Boolean? = null,
    var is_inclusive_tax: Boolean? = null,
    var is_tax_free: Boolean? = null,
    var seat_number: String? = null,
    var share_quantity: ShareQuantity? = null,
    var sub_order_id: String? = null,
    var name: String = "",
    var pizza_building_info: PizzaBuildingInfo? = null,
    @SerializedName("combo_groups")
    var comboGroups: List<DishComboGroup>? = null,
    var custom_code: String = "",
)
