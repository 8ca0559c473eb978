/*
 * The answer to an OTP check or a token refresh: the new access and refresh tokens.
 */
package com.fensaren.data.delivery.go_food.model

class DralaRelCheckValidateModel<T> : DralaRelBaseModel<T>() {
    var access_token: String = ""
    var refresh_token: String = ""
}
