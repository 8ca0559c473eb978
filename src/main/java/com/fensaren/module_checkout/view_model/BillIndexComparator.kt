/*
 * Orders bill orders by ascending billIndex through compareValues, which places nulls before
 * non-null values.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel

class BillIndexComparator : Comparator<BillOrderModel> {
    override fun compare(first: BillOrderModel, second: BillOrderModel): Int {
        return compareValues(first.billIndex, second.billIndex)
    }
}
