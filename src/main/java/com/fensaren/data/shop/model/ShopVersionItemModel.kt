package com.fensaren.data.shop.model

/**
 * One subscribed version of the shop; times are the server's timestamps as strings.
 */
data class ShopVersionItemModel(
    val companyId: String = "",
    val effectiveAt: String = "",
    val expireAt: String = "",
    val operateAt: String = "",
    val operatorId: String = "",
    val operatorName: String = "",
    val shopId: String = "",
    val shopVersionId: String = "",
    val status: String = "",
    val versionId: String = "",
    val versionName: String = "",
    val currentSubscription: CurrentSubscription? = null,
    val systemAt: Long = 0L,
)
