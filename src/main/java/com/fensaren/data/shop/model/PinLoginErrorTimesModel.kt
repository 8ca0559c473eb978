package com.fensaren.data.shop.model

/**
 * How many PIN logins failed in a row.
 */
data class PinLoginErrorTimesModel(
    var errorTimes: Int = 0,
)
