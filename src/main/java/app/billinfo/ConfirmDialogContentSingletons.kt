/*
 * Provides a lazy-list item that draws a full-width divider in CommonDivider's own color, since no
 * color argument is passed.
 */
package app.billinfo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.common.CommonDivider

internal object ConfirmDialogContentSingletons {
    /**
     * Stored as one object-level value, so the same lambda instance is reused wherever it is
     * passed.
     */
    val dividerItem: @Composable LazyItemScope.() -> Unit = { DividerItemContent.content(this) }

    private object DividerItemContent {
        @Composable
        fun content(scope: LazyItemScope) {
            val modifier = Modifier.fillMaxWidth()
            CommonDivider(modifier)
        }
    }
}
