/*
 * Supplies a content type for each list index; the bill is read by index first, so an out-of-range
 * index throws.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

private class ItemTypeProvider(private val items: List<OrderDetailBillModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val bill = items[index]
        // Bill items have no content type
        return null
    }
}
