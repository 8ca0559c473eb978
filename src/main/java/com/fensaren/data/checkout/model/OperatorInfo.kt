package com.fensaren.data.checkout.model

/**
 * The staff member who took a checkout.
 */
data class OperatorInfo(
    var id: String = "",
    var nickname: String = "",
)
