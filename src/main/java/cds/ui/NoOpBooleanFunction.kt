/*
 * A shared function object for (Boolean) -> Unit callbacks. It ignores its argument and does
 * nothing.
 */
package cds.ui

object NoOpBooleanFunction : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = Unit
}
