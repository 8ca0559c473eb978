/*
 * Flips the model's isSelect state each time the fee row's selection changes.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.AdditionalCostModel

class AdditionalCostSelectToggle(
    private val model: AdditionalCostModel,
) : () -> Unit {
    override fun invoke() {
        model.isSelect.value = !model.isSelect.value
    }
}
