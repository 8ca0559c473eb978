/*
 * Adapts a no-argument lambda into a callable object that forwards invoke to it.
 */
package app.order.view2

class ActionWrapper(
    private val action: () -> Unit
) : () -> Unit {
    override fun invoke() {
        action()
    }
}
