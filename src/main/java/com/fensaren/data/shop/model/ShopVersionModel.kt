package com.fensaren.data.shop.model

/**
 * The shop's subscribed versions as the app keeps them (see ShopUtil.toShopVersionModel).
 */
data class ShopVersionModel(
    val items: List<ShopVersionItemModel> = emptyList(),
)
