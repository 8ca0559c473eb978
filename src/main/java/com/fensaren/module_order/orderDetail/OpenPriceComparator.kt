/*
 * Orders open price items so any whose is_change_price is true or null sort before those where it
 * is false.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.detail_v2.OpenPriceListModel

class OpenPriceComparator<T> : Comparator<OpenPriceListModel> {
    override fun compare(a: OpenPriceListModel, b: OpenPriceListModel): Int {
        val vA = a.is_change_price
        val vB = b.is_change_price
        return compareValues(vA == false, vB == false)
    }
}
