package openprice.dialog

/**
 * Shared no-op default, so callers without a handler need not pass one.
 */
object OrderConfirmDialogViewConfirmAction : () -> Unit {
    override fun invoke() { }
}
