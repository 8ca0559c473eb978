/*
 * Holds a channel list and captcha settings, each defaulting to empty, false or zero.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeePhoneModel(
    var available_channel_list: List<Int> = emptyList(),
    var captcha_required: Boolean = false,
    var captcha_reuse: Int = 0,
    var captcha_scene: String = ""
)
