package com.fensaren.module_crm.invoice.ui

class AddressStateItemContentType(private val items: List<Any?>): (Int) -> Any? {
    // The item is read, but no content type is assigned.
    override fun invoke(index: Int): Any? {
        // An index outside items still throws before null is returned.
        items[index]
        return null
    }
}
