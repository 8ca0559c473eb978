/*
 * Wraps AddCDSItemView in a lazy-grid item lambda so that a grid can place it as a cell.
 */
package cds.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

object CdsComposables {
    fun gridLambda(): @Composable LazyGridItemScope.() -> Unit = {
        AddCDSItemView()
    }
}
