/*
 * Provides a lazy-list item that draws a full-width divider tinted with AppColors.divider().
 */
package app.billinfo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppColors
import ui.common.CommonDivider

internal object BillPaidPageSingletons {
    /**
     * Built once when the object initializes, so every list that reuses it gets the same lambda
     * instance on each composition.
     */
    val dividerItem: @Composable LazyItemScope.() -> Unit = { DividerItemContent.content(this) }

    private object DividerItemContent {
        @Composable
        fun content(scope: LazyItemScope) {
            val modifier = Modifier.fillMaxWidth()
            CommonDivider(modifier, AppColors.divider())
        }
    }
}
