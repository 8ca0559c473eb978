/*
 * Invoking this function object sets the shared FenveTixState.dialogState flag to true.
 */
package app.upgrade.ui

import fenvetix.FenveTixState

object CallServiceAction : () -> Unit {
    override fun invoke() {
        FenveTixState.dialogState.value = true
    }
}
