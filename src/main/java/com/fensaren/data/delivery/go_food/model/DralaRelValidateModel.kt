/*
 * The answer to a login OTP request: the token that the entered code is checked against.
 */
package com.fensaren.data.delivery.go_food.model

data class DralaRelValidateModel(
    var otp_token: String? = null,
)
