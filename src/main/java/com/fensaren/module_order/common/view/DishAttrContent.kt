/*
 * Wraps the cart's remark view in an invocable object, so callers render it with a plain call and
 * no lazy item scope.
 */
package com.fensaren.module_order.common.view

import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel

class DishAttrContent(
    private val shopCart: ShopCartModel
) {
    @Composable
    fun renderAttrs() {
        showRemarkView(shopCart)
    }

    @Composable
    operator fun invoke() {
        renderAttrs()
    }
}
