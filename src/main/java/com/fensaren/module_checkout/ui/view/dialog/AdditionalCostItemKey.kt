/*
 * Passes an index and its list item to the supplied key function.
 */
package com.fensaren.module_checkout.ui.view.dialog

class AdditionalCostItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
