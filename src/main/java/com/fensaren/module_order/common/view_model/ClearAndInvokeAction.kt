/*
 * Clears the pre-auth result dialog state, then runs the wrapped action, in that order.
 */
package com.fensaren.module_order.common.view_model

internal class ClearAndInvokeAction(private val model: OrderBaseViewModel, private val action: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        action()
    }
}
