/*
 * Describes one dish line in a shopping cart: its spu and sku ids, name, quantity, price, and the
 * chosen extras, options and attributes.
 */
package com.fensaren.module_order.common.model

/**
 * Every field has a default, so an empty line can be built with no arguments; only saleNum and
 * salePrice are var and can change in place.
 */
data class DishShopCartModel(
    val spuId: String = "",
    val skuId: String = "",
    val spuName: String = "",
    var saleNum: Int = 0,
    var salePrice: Long = 0,
    val extraNeedings: List<ExtraNeedings> = listOf(),
    val extraOptions: List<ExtraOptions> = listOf(),
    val skuAttributes: List<SkuAttributes> = listOf(),
    val selectedAttributes: String = "",
)
