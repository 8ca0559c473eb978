/*
 * Sorts bill orders by ascending billIndex using compareValues; equal indexes compare as zero.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel

class BillIndexComparator2 : Comparator<BillOrderModel> {
    override fun compare(first: BillOrderModel, second: BillOrderModel): Int {
        return compareValues(first.billIndex, second.billIndex)
    }
}
