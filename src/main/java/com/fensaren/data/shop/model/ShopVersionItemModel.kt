package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * One subscribed version of the shop; times are the server's timestamps as strings. The JSON
 * names are the server's (those of ShopVersionSetting's items).
 */
data class ShopVersionItemModel(
    @SerializedName("company_id") val companyId: String = "",
    @SerializedName("effective_at") val effectiveAt: String = "",
    @SerializedName("expire_at") val expireAt: String = "",
    @SerializedName("operate_at") val operateAt: String = "",
    @SerializedName("operator_id") val operatorId: String = "",
    @SerializedName("operator_name") val operatorName: String = "",
    @SerializedName("shop_id") val shopId: String = "",
    @SerializedName("shop_version_id") val shopVersionId: String = "",
    val status: String = "",
    @SerializedName("version_id") val versionId: String = "",
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("current_subscription") val currentSubscription: CurrentSubscription? = null,
    @SerializedName("system_at") val systemAt: Long = 0L,
)
