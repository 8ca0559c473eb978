/*
 * The logged-in user as the login answers it: the user, the token and whether the shop supports
 * PIN login. Cached as JSON under "user".
 */
package com.fensaren.data.user.model

data class UserInfo(
    var user: User = User(),
    var token: String? = null,
    var shop_support_pin_code_login: Boolean? = null,
)
