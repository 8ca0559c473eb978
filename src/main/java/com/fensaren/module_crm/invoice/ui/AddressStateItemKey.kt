/*
 * Builds a lazy-list key by passing each index and its item to key.
 */
package com.fensaren.module_crm.invoice.ui

class AddressStateItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
