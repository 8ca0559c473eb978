/*
 * What an automatic preparation (出品单) and label print of an order needs: the order and sub order,
 * its type and sub type, table, the label receipt id, who did it, where it came from and the print
 * condition that triggered it.
 */
package com.fensaren.data.order.model

data class PreparationPrintModel(
    var orderId: String? = null,
    var orderType: String = "",
    var subType: String = "",
    var tableId: String = "",
    var subOrderId: String = "",
    var labelExtendId: String = "",
    var operatorId: String = "",
    var orderSource: String = "",
    var printCondition: String = "",
)
