/*
 * Draws the entry at an index with PrintItemWidget. The entry is cast to PrintWorkListEntity, so
 * an element of any other type throws ClassCastException.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.export_db.entity.PrintWorkListEntity

class PrintInfoListItem(
    val items: List<Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        PrintItemWidget(items[index] as PrintWorkListEntity)
    }
}
