/*
 * A shared zero-argument callback that does nothing when invoked, usable as a placeholder.
 */
package com.fensaren.module_home.ui.view

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
