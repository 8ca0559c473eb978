/*
 * An action that does nothing when invoked, for callbacks needing none.
 */
package com.fensaren.module_checkout.ui.view.dialog

object SplitBillNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
