/*
 * Renders one checkout line item as a Compose column built only from the DishesItem passed in. A
 * top row shows a quantity badge, the dish name and its formatted subtotal. A wrapping row of
 * spec, option and extra chips appears below it when any of those are present. A discount row is
 * added only when showDiscount is true and the item carries a named special discount.
 */
package app.checkout.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.checkout.model.getQuantity
import com.fensaren.data.checkout.model.getQuantityString
import com.fensaren.module_order_list.R
import order.detail.view.SkuItemView
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import flowlayout.FlowLayout
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter

/**
 * The caller supplies showDiscount; the discount row also needs a non-blank special_discount name,
 * so the flag alone never produces an empty discount row.
 */
@Composable
fun CheckOutDish(dishesItem: DishesItem, showDiscount: Boolean) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // count
            val share = dishesItem.share_quantity
            // A share with a denominator above 1 is shown as a fraction, so numerator 1 and
            // denominator 3 gives "1/3". A null share, or a denominator of 1 or less, falls back
            // to the plain quantity field.
            val quantityText = if (share != null && share.denominator > 1) {
                "${share.numerator}/${share.denominator}"
            } else {
                "${dishesItem.quantity}"
            }
            // The badge is a fixed 24dp box, so longer text such as "12/15" is clipped to one line
            // with an ellipsis instead of widening the badge.
            Box(
                modifier = Modifier
                    .clip(AppShapes.badgeShape())
                    .size(24.dp)
                    .background(AppColors.badgeBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = quantityText,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.labelStyle().copy(color = AppColors.itemText())
                )
            }

            // dish name
            Text(
                text = dishesItem.name,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = 185.dp),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.itemStyle().copy(color = AppColors.itemText())
            )

            // price
            Text(
                text = PriceFormatter.formatWithCurrency(dishesItem.fare.sub_total),
                modifier = Modifier
                    .widthIn(min = 85.dp)
                    .padding(start = 10.dp)
                    .weight(1f),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.itemStyle().copy(color = AppColors.itemText())
            )
        }
        // spec, option and extra details

        val specNames = dishesItem.spec_list.map { it.name }
        // Any spec that is not the default label makes the detail row appear; an empty spec_list
        // counts as having no spec. Each spec is then filtered again on its own at
        // 118.
        val hasSpec =
            specNames.any { !LocaleHelper.isDefaultLabel(it) }

        // Either extra list shows the row as soon as it is non-null and non-empty, even if every
        // entry's values is null or empty. In that case the row is laid out with no chips in it.
        if (hasSpec || !dishesItem.extra_option_list.isNullOrEmpty() || !dishesItem.extra_needing_list.isNullOrEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The 76dp start padding lines the chips up under the dish name: 40dp row padding
                // plus the 24dp badge plus the 12dp name padding gives 76dp.
                FlowLayout(
                    modifier = Modifier
                        .weight(1f, fill = true)
                        .padding(start = 76.dp, top = 4.dp),
                    horizontalSpacing = 4.dp,
                    verticalSpacing = 8.dp
                ) {
                    dishesItem.spec_list.forEach {
                        // Default-label specs are skipped here too. An item with one default spec
                        // and one custom spec therefore shows only the custom chip.
                        if (!LocaleHelper.isDefaultLabel(it.name)) {
                            SkuItemView(name = it.name)
                        }
                    }
                    // Option values are shown by name only, with no price passed to the chip.
                    dishesItem.extra_option_list?.forEach {
                        it.values?.forEach { itt ->
                            SkuItemView(name = itt.name)
                        }
                    }
                    // Each extra chip's label appends the quantity string to the name. Its price
                    // is the unit price times getQuantity, so a price of 300 with a quantity of 2
                    // passes 600.
                    dishesItem.extra_needing_list?.forEach {
                        it.values?.forEach { itt ->
                            SkuItemView(
                                name = itt.name + itt.getQuantityString(),
                                price = itt.price * itt.getQuantity()
                            )
                        }
                    }
                }
            }
        }
        // discount details

        if (showDiscount && !dishesItem.special_discount?.name.isNullOrBlank()) {
            // The elvis fallback only satisfies the nullable type, because the enclosing check
            // already guarantees a non-blank name.
            val discountSpecialText = StringUtils.getString(
                R.string.special_name_discount,
                dishesItem.special_discount?.name ?: ""
            )
            // It reuses the 76dp start offset and adds the same 40dp end padding as the top row,
            // so the discount label sits under the dish name and the amount under the price.
            Row(
                modifier = Modifier
                    .padding(start = 76.dp, top = 8.dp, end = 40.dp)
                    .fillMaxWidth()
                    .background(Color.White),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // It is capped at 185dp, the same width limit as the dish name, so long discount
                // names wrap to at most two lines before ellipsizing.
                Text(
                    text = discountSpecialText,
                    modifier = Modifier
                        .widthIn(max = 185.dp),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.labelStyle().copy(color = AppColors.discountText())
                )

                // The amount is prefixed with a dash so it reads as a deduction. A null amount is
                // formatted as 0L rather than hiding the row.
                Text(
                    text = "— ${PriceFormatter.formatWithCurrency(dishesItem.special_discount?.amount ?: 0L)}",
                    modifier = Modifier
                        .widthIn(min = 85.dp)
                        .padding(start = 10.dp)
                        .weight(1f),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.labelStyle().copy(color = AppColors.discountText())
                )
            }
        }
    }
}
