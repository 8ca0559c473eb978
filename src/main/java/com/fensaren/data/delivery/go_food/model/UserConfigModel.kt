/*
 * The logged-in GoFood user's configuration; the merchant it belongs to is kept with the cached
 * user.
 */
package com.fensaren.data.delivery.go_food.model

class UserConfigModel : DralaRelBaseModel<Any>() {
    var merchant: Merchant? = null
}

data class Merchant(
    var id: String? = null,
    var outlet_name: String = "",
)
