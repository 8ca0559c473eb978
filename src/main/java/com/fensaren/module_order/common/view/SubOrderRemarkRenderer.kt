/*
 * Shows a sub-order's remark in an inline remark box within a lazy list item; a null remark
 * throws.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.order.model.detail_v2.SubOrderModel

class SubOrderRemarkRenderer(private val model: SubOrderModel) {
    @Composable
    fun LazyItemScope.renderSubOrderRemark() {
        remarkBoxInline(model.remark!!)

    }
}
