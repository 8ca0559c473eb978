package com.fensaren.module_delivery.shopee_food.login.model

/**
 * Answer of the encrypted-password query; post_data is the login request body sent on.
 */
data class LoginSuccessModel(
    var post_data: String = ""
)
