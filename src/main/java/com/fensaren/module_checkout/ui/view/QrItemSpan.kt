/*
 * Adapts a span function that takes scope, index and QR channel into one taking only scope and
 * index, looking the channel up in items by index.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.data.shop.model.QRCodeChannelModel

class QrItemSpan(private val span: Function3<LazyGridItemSpanScope, Int, QRCodeChannelModel, GridItemSpan>, private val items: List<QRCodeChannelModel>) :
    Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(lazyGridItemSpanScope, index, items[index])
    }
}
