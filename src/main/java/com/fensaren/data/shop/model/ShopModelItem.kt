/*
 * The shop the user works in, cached by ShopRepository under "shop".
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class ShopModelItem(
    @SerializedName("shop_id")
    val shopId: String? = null,
    @SerializedName("supplier_id")
    val supplierId: String? = null,
    @SerializedName("distributor_id")
    val distributorId: String? = null,
    val name: String? = null,
    val store_code: String? = null,
    val logo: String? = null,
    val timezone: String? = null,
    val is_12_hour_schedule: Boolean? = null,
    /** The account's role in the shop's company: "supplier", "sub_supplier" or a shop role. */
    val role: String? = null,
    val country: String? = null,
)
