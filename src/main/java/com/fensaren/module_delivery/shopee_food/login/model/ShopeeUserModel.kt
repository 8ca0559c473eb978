/*
 * Holds a user's token, ids, role, merchant details, service and product id lists, language and
 * timezone; every property defaults to empty, zero or false.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeUserModel (
    var token: String = "",
    var userid: String = "",
    var tobUserId: String = "",
    var role: Int = 0,
    var merchantId: Int = 0,
    var isMerchantHost: Boolean = false,
    var merchantName: String = "",
    var serviceList: List<Int> = arrayListOf(),
    var productList: List<Int> = arrayListOf(),
    var language: String = "",
    var timezone: String = ""
)
