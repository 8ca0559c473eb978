/*
 * Mutable holder for an order address, with three nullable string fields.
 */
package com.fensaren.module_order_list.common.model

data class OrderAddressInfoVO(
    var name: String? = "",
    var mobile: String? = "",
    var detail: String? = ""
)
