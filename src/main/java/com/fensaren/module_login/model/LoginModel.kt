/*
 * Carries a user id and username; JSON key user_id fills userId.
 */
package com.fensaren.module_login.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("user_id")
    val userId: String?,
    val username: String?,
)
