package com.fensaren.data.shop.model

/**
 * The organisation's setting: its domains and the custom text the login screen shows.
 */
data class ShopOrgSettingModel(
    val domain_setting: ShopDomainSettingModel? = null,
    val custom_text: String? = null,
)

data class ShopDomainSettingModel(
    val back_office_domain: String? = null,
)
