package openprice.dialog

/**
 * Shared no-op default, so callers without a handler need not pass one.
 */
object OrderConfirmDialogViewCancelAction : () -> Unit {
    override fun invoke() { }
}
