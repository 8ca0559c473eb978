package com.fensaren.data.user.model

/**
 * The answer of a device login: the device's user and token.
 */
data class DeviceUserInfo(
    var user: User = User(),
    var token: String? = null,
)
