/*
 * A file-private callback that does nothing when invoked.
 */
package com.fensaren.module_checkout.ui.view

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
