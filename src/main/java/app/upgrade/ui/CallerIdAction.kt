/*
 * Invoking this function object sets the shared UiStateHolder.boolState flag to true.
 */
package app.upgrade.ui

import app.uistate.UiStateHolder

object CallerIdAction : () -> Unit {
    override fun invoke() {
        UiStateHolder.boolState.value = true
    }
}
