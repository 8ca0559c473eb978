/*
 * Holds one dish line of a checkout payload as a Gson-mapped data class, with options, fare,
 * specs, discount, gift card, combo, topping and pizza details nested as typed models. Most
 * property names match their JSON keys directly, while combo groups and toppings are renamed
 * through SerializedName.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.DishComboGroup
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo
import com.fensaren.data.table.model.GiftCardInfoModel

/**
 * Only sub_order_id, weight and weight_unit have no defaults, so Kotlin callers must always pass
 * them; the nullable flags default to null rather than false.
 */
data class DishesItem(
    var extra_option_list: List<ExtraNeedingItem>? = null,
    var extra_needing_list: List<ExtraNeedingItem>? = null,
    var fare: DishFare = DishFare(),
    var id: String = "",
    var item_id: String? = "",
    val is_inclusive_tax: Boolean? = null,
    val is_takeaway: Boolean? = null,
    val is_tax_free: Boolean? = null,
    val is_open_price: Boolean? = null,
    val is_weight_dishes: Boolean? = null,
    var name: String = "",
    var quantity: Int = 0,
    var remark: String? = null,
    var seat_number: String? = null,
    val share_quantity: ShareQuantity? = null,
    var spec_list: List<SpecList> = emptyList(),
    var special_discount: AdditionalCostsList? = null,
    var sub_order_id: String?,
    var weight: Double?,
    var weight_unit: String?,
    var gift_card_info: GiftCardInfoModel? = null,
    @SerializedName("combo_groups") var comboGroups: List<DishComboGroup>? = null,
    @SerializedName("topping_list") var toppingList: List<ExtraTopping>? = null,
    val pizza_building_info: PizzaBuildingInfo? = null,
    /** The product's name as the server names it in a refusal's error_dishes_items. */
    val spu_name: String? = null,
)
