/*
 * A shared do-nothing no-argument callback; invoking it returns Unit.
 */
package instore.history.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
