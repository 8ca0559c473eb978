/*
 * Draws one shopping cart model as an inline ordering cart row inside a lazy list item, passing it
 * unchanged.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.module_order.common.model.ShopCartModel

class ShopCartItemRendererAlt(private val model: ShopCartModel) {
    @Composable
    fun LazyItemScope.renderShopCartItem() {

        orderingCartItemInline(model)


    }
}
