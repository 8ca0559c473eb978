/*
 * A file-private function object that takes no arguments and does nothing.
 */
package app.address.ui

private object NoOpVoidAction : () -> Unit {
    override fun invoke() = Unit
}
