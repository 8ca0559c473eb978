package app.billinfo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object DiscountReasonSingletons {
    /**
     * Indexed lazy-list item content; the item index is passed unchanged to ReasonListItem.
     */
    val reasonItem: @Composable LazyItemScope.(Int) -> Unit = { i -> DiscountReasonLambda.content(this, i) }

    private object DiscountReasonLambda {
        @Composable
        fun content(scope: LazyItemScope, i: Int) {
            ReasonListItem(i)
        }
    }
}
