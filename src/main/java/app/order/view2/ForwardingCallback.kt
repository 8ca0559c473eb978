/*
 * Function object whose invoke simply calls the callback it was given.
 */
package app.order.view2

private class ForwardingCallback(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() = callback()
}
