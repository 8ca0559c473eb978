/*
 * Puts the buyer remark field alone in a full-width row for one lazy-list item, giving it the
 * shared form state and BringIntoViewRequester. Because there is a single child, SpaceBetween
 * leaves the field at the start of the row, and Top alignment holds it at the top.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.invoice.InvoiceFormState
import androidx.compose.foundation.ExperimentalFoundationApi

@OptIn(ExperimentalFoundationApi::class)
class BuyerRemarkRow(private val state: InvoiceFormState, private val requester: BringIntoViewRequester) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            editBuyerRemarkField(state, requester)
        }
    }
}
