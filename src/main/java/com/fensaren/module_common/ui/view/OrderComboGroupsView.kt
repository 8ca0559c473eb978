/*
 * Renders the contents of a combo order item as stacked text lines. The outer composable walks
 * every group and every product in it, and the inner one draws a single product: its name with a
 * quantity suffix, an optional arrow row listing its selected modifiers, and one indented row per
 * selected topping. Spacing, indent and icon values are passed down unchanged, so one set of
 * arguments styles the whole block. Groups produce no header line of their own.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.DishComboGroup
import com.fensaren.data.order.model.detail_v2.DishComboProduct
import com.fensaren.data.order.model.detail_v2.ext.getSelectModifierShowText
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import com.fensaren.data.order.model.detail_v2.ext.resolvePizzaBuildingInfo
import com.fensaren.module_common.R

/**
 * 套餐分组文本视图
 */
@Composable
fun OrderComboGroupsView(
    comboGroups: List<DishComboGroup>,
    nameStyle: TextStyle,
    detailStyle: TextStyle,
    modifier: Modifier = Modifier,
    groupSpacing: Dp = 6.dp,
    contentSpacing: Dp = 6.dp,
    toppingIndent: Dp = 26.dp,
    iconSize: Int = 16,
    toppingSpacing: Dp = 4.dp,
    iconTopPadding: Dp = 1.dp,
) {
    // Every product of every group becomes a direct child of this Column, so groupSpacing ends up
    // as the gap between consecutive products, not only between groups.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(groupSpacing),
    ) {
        // A group with a null products list contributes nothing, and an empty comboGroups yields
        // an empty Column.
        comboGroups.forEach { group ->
            group.products?.forEach { comboProduct ->
                OrderComboProductLinesView(
                    product = comboProduct,
                    nameStyle = nameStyle,
                    detailStyle = detailStyle,
                    contentSpacing = contentSpacing,
                    toppingIndent = toppingIndent,
                    iconSize = iconSize,
                    toppingSpacing = toppingSpacing,
                    iconTopPadding = iconTopPadding,
                )
            }
        }
    }
}

/**
 * A product with no modifier text and no toppings shows only its name line.
 */
@Composable
fun OrderComboProductLinesView(
    product: DishComboProduct,
    nameStyle: TextStyle,
    detailStyle: TextStyle,
    modifier: Modifier = Modifier,
    contentSpacing: Dp = 6.dp,
    toppingIndent: Dp = 26.dp,
    iconSize: Int = 16,
    toppingSpacing: Dp = 4.dp,
    iconTopPadding: Dp = 1.dp,
) {
    // Quantities of 1 or less get no suffix; a quantity of 3 turns "Cola" into "Cola ×3".
    val quantitySuffix = if (product.quantity > 1) {
        " ×${product.quantity}"
    } else {
        ""
    }
    // contentSpacing is the gap between the name line, the modifier row and each topping row.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(contentSpacing),
    ) {
        // 套餐内商品名
        Text(
            text = product.name + quantitySuffix,
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = nameStyle,
        )

        // 套餐内商品属性
        product.getSelectModifierShowText()
            .takeIf { it.isNotEmpty() }
            ?.let { modifierText ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The arrow keeps a fixed 16.dp size; iconSize only affects the topping
                    // portion icons.
                    Image(
                        painter = painterResource(R.drawable.ic_combo_arrow),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    // With softWrap off, text breaks only at explicit newlines, so the two-line
                    // limit matters only for text that contains one.
                    Text(
                        text = modifierText,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 2,
                        style = detailStyle,
                    )
                }
            }

        // 拆行的套餐内商品配料
        val toppingList = product.getSelectToppingShowInfoList()
        // A missing building info or portion_type falls back to 0, which hides the portion icons.
        val portionType = product.resolvePizzaBuildingInfo()?.portion_type ?: 0
        // Portion type is resolved once per product, so either every topping row shows an icon or
        // none does.
        toppingList.forEach { topping ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = toppingIndent),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(toppingSpacing),
            ) {
                // 有份量类型时显示份量图标
                if (portionType != 0) {
                    // The wrapper exists only to push the icon down by iconTopPadding, relative to
                    // the top-aligned topping text.
                    Row(
                        modifier = if (iconTopPadding > 0.dp) {
                            Modifier.padding(top = iconTopPadding)
                        } else {
                            // Only a positive iconTopPadding is applied; zero or a negative value
                            // adds no padding at all.
                            Modifier
                        },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each topping supplies its own portionIcon, tinted with the detail text
                        // colour so the icon matches its label.
                        ToppingPortionIconView(
                            portionIcon = topping.portionIcon,
                            iconSize = iconSize,
                            color = detailStyle.color,
                        )
                    }
                }
                // Long topping text is cut with an ellipsis under the same newline-only wrapping
                // rule as the modifier text.
                Text(
                    text = topping.text,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                    style = detailStyle,
                )
            }
        }
    }
}
