/*
 * The shop's subscribed versions as the server sends them.
 */
package com.fensaren.data.shop.model

data class ShopVersionSetting(
    val items: List<ShopVersionSettingItem>? = null,
)

data class ShopVersionSettingItem(
    val company_id: String? = null,
    val effective_at: Long? = null,
    val expire_at: Long? = null,
    val operate_at: Long? = null,
    val operator_id: String? = null,
    val operator_name: String? = null,
    val shop_id: String? = null,
    val shop_version_id: String? = null,
    val status: String? = null,
    val version_id: String? = null,
    val version_name: String? = null,
    val current_subscription: ShopVersionSubscriptionSetting? = null,
    val system_at: Long? = null,
)

data class ShopVersionSubscriptionSetting(
    val product_id: String? = null,
    val product_name: String? = null,
    val auto_renewal_status: String? = null,
)
