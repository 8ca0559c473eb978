package com.fensaren.data.delivery.common.constant

/**
 * The delivery platforms the app connects to; name is the code the server uses. default_ stands
 * for no known platform.
 */
enum class Platform {
    dralarel,
    veltalia,
    shopeefood,
    ubereats,
    getir,
    trendyol,
    default_,
}
