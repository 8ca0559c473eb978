/*
 * Passes the item at an index to the supplied key function.
 */
package com.fensaren.module_checkout.ui.view.dialog

class TipsPercentageKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
