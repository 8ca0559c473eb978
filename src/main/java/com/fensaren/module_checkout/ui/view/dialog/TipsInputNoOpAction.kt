/*
 * An action that does nothing when invoked, for tip input callbacks.
 */
package com.fensaren.module_checkout.ui.view.dialog

object TipsInputNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
