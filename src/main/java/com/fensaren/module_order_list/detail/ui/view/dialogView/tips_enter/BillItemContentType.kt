package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

class BillItemContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Null keeps every row in the same default content type.
        return null
    }
}
