/*
 * Flow collector that passes each emitted list position to the view model's
 * updateSelectedCategory.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把收到的列表位置交给ViewModel记录。
 * */
class SelectExtraIndexUpdater(
    private val viewModel: OrderBaseViewModel
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Called once per emitted value, in the collecting coroutine.
        viewModel.updateSelectedCategory(value)
    }

}
