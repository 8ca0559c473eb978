/*
 * Adapts a two-argument key function to an index-only lookup by fetching the item at that index.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

class BillItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key.invoke(index, items[index])
}
