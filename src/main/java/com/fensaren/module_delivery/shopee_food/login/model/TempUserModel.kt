/*
 * Wraps one ShopeeUserModel in the capitalised User property, which defaults to a user with all
 * default values.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class TempUserModel (
    var User: ShopeeUserModel = ShopeeUserModel()
)
