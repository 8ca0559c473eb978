/*
 * Holds one shared composable lazy-list item lambda that draws seatEmptyView.
 */
package app.order.cartbar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.order.view2.seatEmptyView

object ShopCartSingletons {
    val seatEmptyItem: @Composable LazyItemScope.()->Unit = {
        // 空位布局
        seatEmptyView()
    }
}
