/*
 * Enumerates the shop states; ordinals follow the declaration order below.
 */
package com.fensaren.module_delivery.grab_food.constant

enum class ShopStatus {

    //营业中、休息中、打烊中、未知
    Normal,
    Paused,
    Closed,
    Unknown
}
