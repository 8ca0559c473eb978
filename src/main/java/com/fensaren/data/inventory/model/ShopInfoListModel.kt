package com.fensaren.data.inventory.model

import com.google.gson.annotations.SerializedName

/** A shop that a supplier serves, for the stock list's shop filter. */
data class ShopInfoListModel(
    @SerializedName("shop_id")
    val shopId: String? = null,
    @SerializedName("shop_name")
    val shopName: String? = null,
)
