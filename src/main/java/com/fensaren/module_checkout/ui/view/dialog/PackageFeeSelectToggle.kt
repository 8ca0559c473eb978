/*
 * Flips the packing-fee model's isSelect state whenever the row's selection changes.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

class PackageFeeSelectToggle(
    private val model: SplitBillPackageFeeModel,
) : () -> Unit {
    override fun invoke() {
        model.isSelect.value = !model.isSelect.value
    }
}
