/*
 * Binds a fixed index to a callback as a parameterless click handler.
 */
package order.manual.ui

class IndexedClickAction(
    private val callback: (index: Int) -> Unit,
    private val index: Int
): () -> Unit {
    override fun invoke() {
        callback(index)
    }
}
