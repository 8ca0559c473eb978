/*
 * Groups nine integer settings, each defaulting to zero, so a Flag built with no arguments has
 * every setting at zero.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class Flag(
    var auto_print_disabled: Int = 0,
    var edit_menu_enabled: Int = 0,
    var edit_promotion_enabled: Int = 0,
    var hide_dish_note_enabled: Int = 0,
    var hide_processing_fee: Int = 0,
    var is_super_menu: Int = 0,
    var overtime_order_mode: Int = 0,
    var required_receipt_photo: Int = 0,
    var show_buyer_halal_type: Int = 0
)
