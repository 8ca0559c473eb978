/*
 * Tests whether an additional cost is selected by reading the current value of its isSelect state.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.AdditionalCostModel

object AdditionalCostSelectedPredicate : Function1<AdditionalCostModel, Boolean> {
    override fun invoke(cost: AdditionalCostModel): Boolean {
        return cost.isSelect.value
    }
}
