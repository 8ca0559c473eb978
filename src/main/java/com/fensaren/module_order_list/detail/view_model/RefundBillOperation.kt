/*
 * The three refund-bill operations: selecting an item, decreasing and increasing.
 */
package com.fensaren.module_order_list.detail.view_model

enum class RefundBillOperation {
    SelectItem, Decrease, Increase,
}
