/*
 * A file-private function object that takes no arguments and does nothing.
 */
package app.address.ui

private object NoOpUnitAction : () -> Unit {
    override fun invoke() = Unit
}
