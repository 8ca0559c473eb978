/*
 * Exposes a LazyListState's first visible item index as a no-argument function, read on each call.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState

/**
 * 获取第一个可显示的item的位置。
 * */
class FirstVisibleIndexProvider(
    private val listState: LazyListState
) : () -> Int {
    override fun invoke(): Int {
        return listState.firstVisibleItemIndex
    }

}
