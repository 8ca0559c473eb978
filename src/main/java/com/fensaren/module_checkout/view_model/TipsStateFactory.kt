/*
 * Each call returns a new Compose mutable state for a nullable tips item, which starts at null; no
 * instance is cached.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.fensaren.data.order.model.detail_v2.OrderDetailTipsItemModel

object TipsStateFactory : () -> MutableState<OrderDetailTipsItemModel?> {
    override fun invoke(): MutableState<OrderDetailTipsItemModel?> {
        return mutableStateOf(null)
    }
}
