/*
 * Another shared callback that does nothing and returns Unit when invoked.
 */
package instore.history.ui

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
