package com.fensaren.module_order.common.view_model

internal class ClearAndShowFlagAction(private val model: OrderBaseViewModel) : Function0<Unit> {
    override fun invoke() {
        // Closing the pre-auth dialog and enabling the extra option modifier happen together.
        model.preAuthDialog.value = null
        model.isExtraOptionModifierEnabled.value = true
    }
}
