/*
 * Builds the key for an index by passing the index and its item to key.
 */
package com.fensaren.module_checkout.ui.view.dialog

class SplitBillContentKey(
  private val key: Function2<Int, Any?, Any>,
  private val items: List<Any?>
) : Function1<Int, Any> {
  override operator fun invoke(s: Int): Any = key(s, items[s])
}
