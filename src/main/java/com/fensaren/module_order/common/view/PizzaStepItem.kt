/*
 * Renders the pizza builder view as one lazy list item, for the builder step that the view model's
 * step index currently points to.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class PizzaStepItem(
    private val shopCart: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
    private val expanded: Boolean
) {
    @Composable
    private fun renderSteps(item: LazyItemScope) {
        // getOrNull makes an out-of-range index or a null step list render nothing; for example,
        // index 3 with three steps shows no view.
        val currentStep = shopCart.dishModel.pizza_builder_steps?.getOrNull(viewModel.pizzaStepIndex().intValue)
        currentStep?.let {
            pizzaBuilderView(
                expanded,
                viewModel,
                shopCart,
                it.items
            )
        }
    }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        renderSteps(item)
    }
}
