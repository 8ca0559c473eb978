/*
 * Shared no-op action, used as the dialog's default cancel handler.
 */
package ui.common

object DefaultCancelAction : Function0<Unit> {
    override fun invoke() {
    }
}
