/*
 * Adapts a span function that takes scope, index and payment into one taking only scope and index,
 * fetching the payment from items.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.module_checkout.model.PaymentModel

class PaymentItemSpan(private val span: Function3<LazyGridItemSpanScope, Int, PaymentModel, GridItemSpan>, private val items: List<PaymentModel>) :
    Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws before span runs.
        return span.invoke(lazyGridItemSpanScope, index, items[index])
    }
}
