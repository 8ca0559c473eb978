package com.fensaren.module_checkout.ui.view.dialog

class SplitBillContentType(
  private val items: List<Any?>
) : Function1<Int, Any?> {
  override operator fun invoke(s: Int): Any? {
    // Reading items[s] means an out-of-range position still throws before null is returned.
    items[s]
    // all items share the same content type
    return null
  }
}
