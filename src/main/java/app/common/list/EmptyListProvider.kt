/*
 * A function object typed to return a list; invoking it throws NullPointerException instead.
 */
package app.common.list

internal class EmptyListProvider<T>(itemHolder: ItemHolder<T>) : Function0<List<T>> {
    override fun invoke(): List<T> {
        throw NullPointerException()
    }
}
