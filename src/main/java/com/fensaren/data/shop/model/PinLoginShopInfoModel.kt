package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * The shop PIN login opens into, and whether PIN login is on for it.
 */
data class PinLoginShopInfoModel(
    @SerializedName("shop_id")
    val shopId: String? = null,
    @SerializedName("shop_name")
    val shopName: String? = null,
    var enable: Boolean = false,
)
