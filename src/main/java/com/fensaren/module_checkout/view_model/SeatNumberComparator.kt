/*
 * Orders bill orders ascending by seat number with compareValues, which sorts a null seat number
 * first.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel

class SeatNumberComparator : Comparator<BillOrderModel> {
    override fun compare(a: BillOrderModel, b: BillOrderModel): Int {
        return compareValues(a.seatNumber, b.seatNumber)
    }
}
