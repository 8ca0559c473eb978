/*
 * An abstract generic base type with no members, taken by EmptyListProvider's constructor.
 */
package app.common.list

internal abstract class ItemHolder<T>
