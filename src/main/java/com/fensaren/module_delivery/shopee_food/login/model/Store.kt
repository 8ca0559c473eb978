/*
 * Pairs a Long store id with a store name, defaulting to zero and empty.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class Store (
    var store_id: Long = 0L,
    var store_name: String = ""
)
