/*
 * How the menu shows dishes on this device: with or without pictures and prices, button size,
 * sort order and which sale status.
 */
package com.fensaren.data.dish.model

data class DishSettingModel(
    var display_option: MutableList<String>? = null,
    var is_show_price: Boolean = true,
    var button_size: String? = null,
    var sort: String? = null,
    var sale_status: String? = null,
)

/**
 * The menu shows big dish buttons.
 */
fun DishSettingModel?.isBigStyle(): Boolean = this?.button_size == "big"

@JvmName("isBigStyleOf")
fun isBigStyle(model: DishSettingModel?): Boolean = model.isBigStyle()
