/*
 * Shared no-op action, used as the dialog's default dismiss handler.
 */
package ui.common

object DefaultDismissAction : Function0<Unit> {
    override fun invoke() {
    }
}
