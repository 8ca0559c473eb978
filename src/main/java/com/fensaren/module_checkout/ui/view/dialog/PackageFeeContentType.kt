package com.fensaren.module_checkout.ui.view.dialog

class PackageFeeContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // No content type is set for these items.
    override fun invoke(index: Int): Any? {
        // The read still throws for an index outside items, so a bad index fails here instead of
        // quietly yielding null.
        items[index]
        return null
    }
}
