/*
 * Draws one ordered dish as an inline row inside a lazy list item; item stays publicly readable.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.order.model.detail_v2.DishesItem

class DishItemRenderer(val item: DishesItem) {

    @Composable
    fun LazyItemScope.renderDishItem() {
        orderedDishItemInline(item)
    }
}
