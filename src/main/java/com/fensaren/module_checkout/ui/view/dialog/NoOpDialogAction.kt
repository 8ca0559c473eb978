/*
 * A file-private callback for the dialog package that does nothing.
 */
package com.fensaren.module_checkout.ui.view.dialog

private object NoOpDialogAction : () -> Unit {
    override fun invoke() {}
}
