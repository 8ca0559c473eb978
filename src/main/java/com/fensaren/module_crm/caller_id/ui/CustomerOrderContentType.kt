package com.fensaren.module_crm.caller_id.ui

/**
 * Returns null for every valid index, so all rows share one content type.
 */
class CustomerOrderContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type; only the lookup is performed.
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
