package com.fensaren.module_delivery.shopee_food.login.model

/**
 * Login answer: nonce fetches the session cookie; phone and av_token ask for an OTP when the
 * account needs one.
 */
data class LoginUserNonceModel(
    var nonce: String = "",
    var phone: String = "",
    var av_token: String = ""
)
