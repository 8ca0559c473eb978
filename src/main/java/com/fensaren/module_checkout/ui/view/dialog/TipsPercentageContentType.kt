/*
 * Returns the supplied function's content type for the item at an index.
 */
package com.fensaren.module_checkout.ui.view.dialog

class TipsPercentageContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
