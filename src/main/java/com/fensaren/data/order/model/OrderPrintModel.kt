/*
 * What a print of an order needs to know: the order and sub order, its type and sub type, table,
 * where it came from and who did it, and the ids of the food-back / label receipts (extendId,
 * labelExtendId).
 */
package com.fensaren.data.order.model

data class OrderPrintModel(
    var orderId: String? = null,
    var subOrderId: String = "",
    var orderType: String = "",
    var subType: String = "",
    var tableId: String = "",
    var orderSource: String = "",
    var operatorId: String = "",
    var extendId: String = "",
    var labelExtendId: String = "",
)
