/*
 * Renders the bill at a given index with SplitBillView, followed by a 20 dp wide spacer, so
 * consecutive entries are separated by a gap.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.model.BillOrderModel

class SplitBillContentItem(
  private val items: List<BillOrderModel>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    // The index must lie within items, and an out-of-range index throws IndexOutOfBoundsException.
    SplitBillView(index, items[index])
    Spacer(modifier = Modifier.width(20.dp))
  }
}
