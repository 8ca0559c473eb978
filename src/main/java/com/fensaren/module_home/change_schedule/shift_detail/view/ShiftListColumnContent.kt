/*
 * Fills a lazy column with one ShiftItemContent per unsettled transaction, and can be passed
 * directly as the column's content lambda.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ShiftListColumnContent(
    private val model: ShiftViewModel,
) : (LazyListScope) -> Unit {

    fun populateColumn(lazyColumn: LazyListScope) {
        // The count is read when the list content is built. Each item then makes a new
        // ShiftItemContent and passes the index it was given.
        lazyColumn.items(
            count = model.unSettledTransactions.size,
        ) { index ->
            ShiftItemContent(model).invoke(this, index)
        }
    }

    override fun invoke(lazyColumn: LazyListScope) {
        populateColumn(lazyColumn)
    }
}
