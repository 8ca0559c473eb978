/*
 * Renders one cart line's chosen options as a wrapping flow of labels, with an optional open-price
 * tag beside them. Chosen SKU indices are resolved into spec names from the dish's sku_list. The
 * option and required-extra maps, keyed by group id, list (value index, count) pairs that resolve
 * into names from the dish's groups plus the cart's own extra groups. Required extras also show a
 * quantity suffix and a price. isRename is passed unchanged to every AppText.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_order.common.model.getSelectSkuIndex
import app.common.util.LocaleHelper
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.AppText
import flowlayout.FlowLayout

@Composable
fun DishSelectedDisplay(
    shopCartModel: ShopCartModel,
    isRename: Boolean = false
) {
    val dish = shopCartModel.dishModel

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weight lets the labels take the space the open-price tag leaves, so the tag keeps
        // its natural width on the right.
        FlowLayout(
            modifier = Modifier.weight(1f),
            horizontalSpacing = 4.dp,
            verticalSpacing = 8.dp
        ) {
            // With no sku_list, no spec labels appear; selectSkuAttributes holds indices into that
            // list.
            dish.sku_list?.let { skuList ->
                shopCartModel.selectSkuAttributes.forEach {
                    // An index outside skuList is skipped, and the loop goes on with the next one.
                    val subSpec = skuList.getOrNull(it) ?: return@forEach
                    // A spec whose name LocaleHelper reports as the default label gets no label; a
                    // null name is checked as an empty string.
                    if (LocaleHelper.isDefaultLabel(subSpec.spec.name.orEmpty())) {
                        // sku：default 不要显示
                    }else{
                        AppText(
                            text = subSpec.spec.name.orEmpty(),
                            isRename = isRename
                        )
                    }
                }
            }

            // The dish's own option groups come first, then the cart's extra groups, and that
            // order is the order of the labels.
            val dExtraOptionList = mutableListOf<ExtraModel>().apply {
                addAll(dish.extra_option_list ?: listOf())
                addAll(shopCartModel.otherExtraOptionList)
            }
            // Only groups whose id has an entry in selectExtraOptionMap give labels.
            dExtraOptionList.forEach { eOption ->
                if (!shopCartModel.selectExtraOptionMap.containsKey(eOption.id)) return@forEach
                // Each pair's first value indexes the group's values, and an out-of-range index is
                // dropped; its count is not shown for plain options.
                shopCartModel.selectExtraOptionMap[eOption.id]?.forEach { select ->
                    eOption.values?.getOrNull(select.first)?.let { subOption ->
                        AppText(
                            text = subOption.name.orEmpty(),
                            isRename = isRename
                        )
                    }
                }
            }

            //额外必选
            val dExtraNeedingList = mutableListOf<ExtraModel>().apply {
                addAll(dish.extra_needing_list ?: listOf())
                addAll(shopCartModel.otherExtraNeedingList)
            }
            // Same lookup as the plain options, but each label here also carries a count and a
            // price.
            dExtraNeedingList.forEach { eNeeding ->
                if (!shopCartModel.selectExtraNeedingMap.containsKey(eNeeding.id)) return@forEach
                shopCartModel.selectExtraNeedingMap[eNeeding.id]?.forEach { select ->
                    eNeeding.values?.getOrNull(select.first)?.let { subNeeding ->
                        val salePrice = subNeeding.getSalePrice(shopCartModel.getSelectSkuIndex(), eNeeding, true)
                        AppText(
                            text = subNeeding.name + (if (select.second > 1) " ×${select.second}" else ""),
                            price = select.second.toLong() * salePrice,
                            isRename = isRename
                        )
                    }
                }
            }
        }

        // A null is_open_price counts as false, so the tag shows only when the flag is true.
        if (dish.is_open_price == true) {
            Text(
                text = stringResource(R.string.common_open_price),
                style = AppTypography.tagStyle().copy(
                    color = AppColors2.tagTextColor()
                ),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .background(
                        color = AppColors2.tagBackgroundColor(),
                        shape = AppShapes.tagShape()
                    )
                    .padding(4.dp)
            )
        }
    }
}
