/*
 * Renders one cart line's chosen options as a wrapping set of small labels, with an open-price tag
 * at the end when the dish allows an open price. Labels are built from the cart model's selected
 * SKU indices, its option and needing maps, its pizza toppings and its combo sub-products, in that
 * fixed order. Each selection is looked up by index in the dish's lists, and out-of-range indices
 * are skipped. The highlighted flag is passed unchanged to every label.
 */
package com.fensaren.module_order.common.view

import app.utils.LocaleUtil
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_common.ui.view.CommonText
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_order.common.model.getSelectComboProductShowText
import com.fensaren.module_order.common.model.getSelectShopCartProductModels
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.model.getToppingShowLines
import getShiftSummaryState.ExtraRowLayout
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * highlighted defaults to false and is only forwarded to each CommonText label.
 */
@Composable
fun DishSelectedDisplay(shopCartModel: ShopCartModel, highlighted: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives the label column all the width left over, so the open-price tag keeps
        // its own size at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ExtraRowLayout(
                modifier = Modifier.fillMaxWidth(),
                rowSpacing = 4.dp,
                columnSpacing = 8.dp
            ) {
                val dishModel = shopCartModel.dishModel
                // selectSkuAttributes holds indices into sku_list, and getOrNull drops any that
                // don't fit. For example, index 3 on a two-entry list shows nothing.
                for (selectIndex in shopCartModel.selectSkuAttributes) {
                    dishModel.sku_list?.getOrNull(selectIndex)?.also {
                        // A spec name is not shown when LocaleUtil reports it as the
                        // default-language value.
                        if (!LocaleUtil.instance.isDefaultLanguageValue(it.spec.name)) {
                            CommonText(
                                it.spec.name,
                                highlighted = highlighted
                            )
                        }
                    }
                }
                // Dish-defined options come before the cart's own extra options. Each map entry is
                // a list of pairs whose first value indexes extraModel.values. The second value is
                // not read in this block.
                arrayListOf<ExtraModel>().apply {
                    addAll(dishModel.modifierAddOnsOptionList())
                    addAll(shopCartModel.otherExtraOptionList)
                }.forEach { extraModel ->
                    if (shopCartModel.selectExtraOptionMap.containsKey(extraModel.id)) {
                        shopCartModel.selectExtraOptionMap[extraModel.id]?.forEach { item ->
                            extraModel.values?.getOrNull(item.first)?.also {
                                CommonText(it.name, highlighted = highlighted)
                            }
                        }
                    }
                }
                // Needing extras follow the same lookup as options, but they also show a quantity
                // and a price.
                arrayListOf<ExtraModel>().apply {
                    addAll(dishModel.modifierAddOnsNeedingList())
                    addAll(shopCartModel.otherExtraNeedingList)
                }.forEach { extraModel ->
                    if (shopCartModel.selectExtraNeedingMap.containsKey(extraModel.id)) {
                        shopCartModel.selectExtraNeedingMap[extraModel.id]?.forEach { item ->
                            extraModel.values?.getOrNull(item.first)?.also {
                                // The suffix appears only for quantities above 1. For example,
                                // quantity 3 gives "Cheese ×3", while quantity 1 shows the bare
                                // name.
                                val sign =
                                    if (item.second > 1) " \u00d7${item.second}" else ""
                                // The amount is the value's sale price for the currently selected
                                // SKU index, multiplied by the chosen quantity. With a unit price
                                // of 1.50 and quantity 3, the amount is 4.50.
                                CommonText(
                                    "${it.name}$sign",
                                    //初始价格，目前价格可能受选择尺寸影响
                                    amount = it.getSalePrice(
                                        shopCartModel.getSelectSkuIndex(),
                                        extraModel,
                                        true
                                    ) * item.second,
                                    highlighted = highlighted
                                )
                            }
                        }
                    }
                }
                //pizzaBuilder
                if (dishModel.isPizzaBuilder) {
                    // Each topping line from the cart model becomes its own label.
                    shopCartModel.getToppingShowLines().forEach {
                        CommonText(it.text, highlighted = highlighted)
                    }
                }
                //Combo产品
                if (dishModel.isCombo) {
                    // For example, product "Fries" with saleNum 2 and show text "Large" gives
                    // "Fries ×2  Large". An empty show text adds nothing after the name.
                    shopCartModel.getSelectShopCartProductModels().forEach {
                        val text = buildString {
                            append(it.product.name)
                            // 总数量大于1时显示 x数量
                            if (it.saleNum.value > 1) {
                                append(" \u00d7${it.saleNum.value}")
                            }
                            val name = getSelectComboProductShowText(it)
                            if (name.isNotEmpty()) {
                                append("  $name")
                            }
                        }
                        CommonText(text, highlighted = highlighted)
                    }
                }
            }
        }
        //开放价格标识
        if (shopCartModel.dishModel.is_open_price == true) {
            // The first padding spaces the tag away from the label column, and the second sits
            // inside the tag background around the text.
            Text(
                text = stringResource(R.string.common_open_price),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .background(
                        AppColors.tagBackground(),
                        shape = AppShapes.tagShape()
                    )
                    .padding(4.dp),
                style = AppTypography.baseTextStyle().copy(
                    color = AppColors.tagText()
                )
            )
        }
    }
}
