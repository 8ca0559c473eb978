/*
 * Draws the given text as an inline guest header in a lazy list item; null text throws.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TextItemRenderer(private val text: String?) {
    @Composable
    fun LazyItemScope.renderTextItem() {

        guestHeaderInline(text = text!!)


    }
}
