/*
 * Supplies one shared indexed lazy-list item lambda that renders ReasonListItem for whatever index
 * i the list passes in.
 */
package app.billinfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object DiscountReasonSingletons {
    val reasonItem: @Composable LazyItemScope.(Int) -> Unit = { i -> ReasonItemContent.content(this, i) }

    private object ReasonItemContent {
        @Composable
        fun content(scope: LazyItemScope, i: Int) {
            ReasonListItem(i)
        }
    }
}
