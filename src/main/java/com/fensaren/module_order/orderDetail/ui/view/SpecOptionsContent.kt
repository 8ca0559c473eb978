/*
 * Draws the secondary labels under an ordered dish in a fixed order: the spec name, then each
 * chosen extra option value, then each extra needing with its quantity and line price, and last
 * the topping labels.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import app.utils.LocaleUtil
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import order.detail.view.SkuItemView

class SpecOptionsContent(
    private val item: DishesItem,
) {

    @Composable
    fun renderItemDetails() {
        val spec = item.spec
        // The spec label is left out when the name is empty or when LocaleUtil reports it as the
        // default-language value.
        if (!LocaleUtil.isDefaultLanguageValue(spec.name) && spec.name.isNotEmpty()) {
            SkuItemView(spec.name)
        }

        item.extraOptions?.forEach { groupOption ->
            groupOption.values.forEach { v ->
                SkuItemView(v.name)
            }
        }
        item.extraNeedings?.forEach { groupNeeding ->
            groupNeeding.values.forEach { vv ->
                SkuItemView(
                    name = "${vv.name}${vv.getQuantityString()}",
                    price = vv.sale_price * vv.getQuantity(),
                )
            }
        }
        item.getSelectToppingShowInfoList().forEach { showToppingLabel ->
            SkuItemView(showToppingLabel.text)
        }
    }
}
