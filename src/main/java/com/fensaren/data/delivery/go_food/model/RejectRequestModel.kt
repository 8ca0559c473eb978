/*
 * The body of an order cancellation: the reason code, the out-of-stock items and their names for
 * ITEMS_OUT_OF_STOCK, and a free-text description for OTHERS.
 */
package com.fensaren.data.delivery.go_food.model

data class RejectRequestModel(
    var cancel_reason_code: String = "",
    var cancel_reason_description: String? = null,
    var out_of_stock_items: ArrayList<OutOfStockItem>? = null,
    var out_of_stock_variants: ArrayList<String>? = null,
)

data class OutOfStockItem(
    var id: String = "",
)
