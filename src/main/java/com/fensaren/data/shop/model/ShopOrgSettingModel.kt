package com.fensaren.data.shop.model

/**
 * The organisation's setting: its domains.
 */
data class ShopOrgSettingModel(
    val domain_setting: ShopDomainSettingModel? = null,
)

data class ShopDomainSettingModel(
    val back_office_domain: String? = null,
)
