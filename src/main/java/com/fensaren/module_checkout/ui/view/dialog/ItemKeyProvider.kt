/*
 * Adapts a key function of index and bill into one taking only the index, by looking up that bill.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

private class ItemKeyProvider(
    private val key: (Int, OrderDetailBillModel) -> Any,
    private val items: List<OrderDetailBillModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
