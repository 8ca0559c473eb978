package com.fensaren.module_delivery.login.model

/**
 * Answer of the delivery platform's merchant login (and logout). The session token and the user
 * profile sit two data levels inside the payload: data.data.token.
 */
data class LoginModel(
    var data: LoginDataModel? = null
)

data class LoginDataModel(
    var data: LoginUserModel? = null
)

data class LoginUserModel(
    var token: String? = null,
    var userProfile: LoginUserProfileModel? = null
)

/**
 * The logged-in user's profile; veltaLiaEntityId is the merchant entity the user belongs to.
 */
data class LoginUserProfileModel(
    var veltaLiaEntityId: String? = null
)
