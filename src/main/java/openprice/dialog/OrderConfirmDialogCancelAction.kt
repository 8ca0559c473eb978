/*
 * A no-op callback object that OrderConfirmDialog uses for cancel when none is given.
 */
package openprice.dialog

object OrderConfirmDialogCancelAction : () -> Unit {
    override fun invoke() { }
}
