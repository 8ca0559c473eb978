/*
 * Holds a single composable lambda, built once, that draws seatEmptyView as an item inside a lazy
 * list.
 */
package milaNix

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.order.view2.seatEmptyView

// Empty-seat list item used by OrderingContentView
internal object OrderingContentSingletons {
  @JvmField
  val seatEmptyItem: @Composable LazyItemScope.() -> Unit = {
    seatEmptyView()
    Unit
  }
}
