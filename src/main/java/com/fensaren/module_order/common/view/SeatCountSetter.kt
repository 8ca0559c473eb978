/*
 * Callable that, when invoked, writes the index given at construction into the view model's
 * extraTabIndex.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * 修改 extraTabIndex。
 *
 * 传入 index。
 * */
class SeatCountSetter(
    private val viewModel: OrderBaseViewModel,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        viewModel.extraTabIndex.value = index
    }
}
