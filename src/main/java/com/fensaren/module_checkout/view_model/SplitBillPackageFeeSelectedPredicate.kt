/*
 * Tests whether a split-bill package fee is selected by reading the current value of its isSelect
 * state.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

object SplitBillPackageFeeSelectedPredicate : Function1<SplitBillPackageFeeModel, Boolean> {
    override fun invoke(fee: SplitBillPackageFeeModel): Boolean {
        return fee.isSelect.value
    }
}
