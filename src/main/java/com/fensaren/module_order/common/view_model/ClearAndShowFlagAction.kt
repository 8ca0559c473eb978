/*
 * Clears the pre-auth result dialog state, then sets the extra-option modifier flag to true.
 */
package com.fensaren.module_order.common.view_model

internal class ClearAndShowFlagAction(private val model: OrderBaseViewModel) : Function0<Unit> {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.extraOptionModifierEnabled.value = true
    }
}
