package com.fensaren.data.order.model.confirm

import com.fensaren.data.table.model.GiftCardInfoModel
import com.google.gson.annotations.SerializedName

/**
 * One dish line of a new order or of dishes added to an order: the dish and SKU, quantity, line
 * id, chosen extras, options, combo groups and toppings, open price, weight, seat, take-away flag,
 * remark and gift card.
 */
data class OrderCreateDishModel(
    @SerializedName("extra_needing")
    var extraNeeding: List<ExtraParamsModel> = emptyList(),
    @SerializedName("extra_options")
    var extraOptions: List<ExtraParamsModel> = emptyList(),
    @SerializedName("dish_id")
    var dishId: String = "",
    @SerializedName("sku_id")
    var dishSklID: String = "",
    var quantity: Int = 0,
    @SerializedName("item_id")
    var itemId: String = "",
    @SerializedName("is_open_price")
    var openPrice: Boolean = false,
    @SerializedName("open_price")
    var priceVal: Long? = null,
    var remark: String? = null,
    var weight: Double? = null,
    @SerializedName("seat_number")
    var numberPlate: String? = null,
    @SerializedName("is_takeaway")
    var takeAway: Boolean = false,
    @SerializedName("gift_card_info")
    var giftCardInfo: GiftCardInfoModel? = null,
    @SerializedName("combo_groups")
    var comboGroups: List<ComboGroupModel>? = null,
    @SerializedName("topping_list")
    var toppingNeeding: List<ExtraParamsModel> = emptyList(),
    @SerializedName("is_pizza")
    var isPizza: Boolean = false,
)
