/*
 * Adapts a two-argument key function into an index-only key lookup over items.
 */
package com.fensaren.module_crm.caller_id.ui

class CustomerOrderKey(
    private val key: ((index: Int, item: Any?) -> Any),
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
