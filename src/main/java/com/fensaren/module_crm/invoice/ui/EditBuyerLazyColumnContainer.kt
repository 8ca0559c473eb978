/*
 * Lays out the buyer editing form as a vertical lazy list of six items. Every field component
 * receives the same InvoiceFormState and BringIntoViewRequester, so all fields edit one shared
 * form object. The caller owns the LazyListState, so the scroll position lives outside this class.
 * invoke() is composable and must be called from within a composition.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.invoice.InvoiceFormState
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * 买方信息编辑表单容器组件。
 * 以 LazyColumn 排列各行输入字段。
 */
@OptIn(ExperimentalFoundationApi::class)
class EditBuyerLazyColumnContainer(
    private val state: LazyListState,
    private val form: InvoiceFormState,
    private val requester: BringIntoViewRequester
) {
    @Composable
    operator fun invoke() {
        // vPad is the single padding base: the start edge gets half of it (24 / 2 = 12 dp), while
        // the end, top and bottom get the full 24 dp.
        val vPad = 24
        LazyColumn(
            modifier = Modifier
                .padding(start = vPad.div(2).dp)
                .padding(end = vPad.dp)
                .padding(vertical = vPad.dp)
                .fillMaxWidth(),
            state = state,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {

            // Each row object is constructed inside the item lambda and then invoked with that
            // item's LazyItemScope, so it is rebuilt whenever the item recomposes.
            item { BuyerBankAndTinRow(state = form, requester = requester)(this) }
            item { BuyerEmailRow(state = form, requester = requester)(this) }
            item { BuyerRemarkRow(state = form, requester = requester)(this) }
            item {
                // SpaceBetween puts the phone field at the start and the address field at the end.
                // Top alignment keeps both fields level when their heights differ.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    editBuyerPhoneField(requester = requester, state = form)
                    editBuyerAddressField(requester = requester, state = form)
                }

            }
            item {
                // With one child, SpaceBetween places the name field at the row's start.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    editBuyerNameField(requester = requester, state = form)
                }
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    EditRemarkView(requester = requester, state = form)
                }
            }
        }
    }
}
