/*
 * Renders one checkout dish as a vertical stack built entirely from a single DishesItem, holding
 * no state of its own. The top row always shows a quantity badge, the dish name and the formatted
 * line subtotal. Each block below appears only when its data is present: chosen specs and extras,
 * toppings, combo groups, then a special discount. All lower blocks use a 76dp start inset, which
 * equals the 40dp row padding plus the 24dp badge plus the 12dp name padding. That keeps their
 * text aligned under the dish name rather than under the badge.
 */
package checkout.dish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.checkout.model.getQuantity
import com.fensaren.data.checkout.model.getQuantityString
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import com.fensaren.data.order.model.detail_v2.ext.resolvePizzaBuildingInfo
import com.fensaren.module_common.ui.view.OrderComboGroupsView
import com.fensaren.module_common.ui.view.PortionIconView
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order_list.R
import itemrow.ItemTextRow
import app.utils.LocaleUtil
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import widget.RowPrefixSuffix

/**
 * Shows the dish's quantity, name, price and any chosen options for one line of the checkout list;
 * every value shown is read directly from dishesItem.
 */
@Composable
fun CheckOutDishView(dishesItem: DishesItem) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header row spans the full width with 40dp horizontal padding, and its three children
        // sit in a fixed order: badge, name, price.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .clip(AppShapes.roundedShape())
                    .size(24.dp, 24.dp)
                    .background(AppColors.backgroundColor())
            ) {
                // A shared portion is shown as a fraction only when its denominator exceeds 1, so
                // share 1/2 displays "1/2". A denominator of 1 or less, or no share at all, falls
                // back to the plain quantity, so quantity 3 displays "3".
                val qtyText = dishesItem.share_quantity?.let { shareQuantity ->
                    if (shareQuantity.denominator > 1) {
                        "${shareQuantity.numerator}/${shareQuantity.denominator}"
                    } else {
                        dishesItem.quantity.toString()
                    }
                } ?: dishesItem.quantity.toString()
                Text(
                    text = qtyText,
                    modifier = Modifier.align(Alignment.Center),
                    style = AppTypography.body().copy(
                        color = AppColors.textColor()
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    textAlign = TextAlign.End
                )
            }

            // The name is capped at 185dp and two lines, so a long name ellipsizes instead of
            // pushing the price off the row.
            Text(
                text = dishesItem.name,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = 185.dp),
                style = AppTypography.caption().copy(
                    color = AppColors.textColor()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                textAlign = TextAlign.Start
            )

            // weight(1f) gives the price all width left after the badge and name, with at least
            // 85dp, and end alignment pins the formatted subtotal to the right edge.
            Text(
                text = PriceFormatter.formatCurrency(dishesItem.fare.sub_total),
                modifier = Modifier
                    .widthIn(min = 85.dp)
                    .padding(start = 10.dp)
                    .weight(1f),
                style = AppTypography.caption().copy(
                    color = AppColors.textColor()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.End
            )
        }

        val specList = dishesItem.spec_list.map { it.name }
        // With an empty spec_list the default check runs on the literal "Default" rather than
        // indexing into an empty list.
        val firstSpecName = if (specList.isNotEmpty()) specList[0] else "Default"
        // The options row is hidden when only the default spec and no extras are chosen
        val isDefaultSpecification = LocaleUtil.instance.isDefaultLanguageValue(firstSpecName)
                && dishesItem.extra_option_list.isNullOrEmpty()
                && dishesItem.extra_needing_list.isNullOrEmpty()

        if (!isDefaultSpecification) {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Spec names, option values and extras all flow into one wrapping container, 4dp
                // apart along a line and 8dp between wrapped lines.
                RowPrefixSuffix(
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 4.dp, start = 76.dp),
                    mainAxisSpacing = 4.dp,
                    crossAxisSpacing = 8.dp
                ) {
                    // Specs are filtered one by one, so a default-valued spec is skipped even when
                    // other specs or extras make the row visible.
                    dishesItem.spec_list.forEach { specItem ->
                        if (!LocaleUtil.instance.isDefaultLanguageValue(specItem.name)) {
                            ItemTextRow(specItem.name)
                        }
                    }

                    // The loop covers each option group by index, and getOrNull plus the null-safe
                    // chain skip a missing list or a group without values. Options render as names
                    // only, with no price.
                    val optionCount = dishesItem.extra_option_list?.size ?: 0
                    repeat(optionCount) { index ->
                        dishesItem.extra_option_list?.getOrNull(index)?.values?.forEach { value ->
                            ItemTextRow(value.name)
                        }
                    }

                    val extraNeedingCount = dishesItem.extra_needing_list?.size ?: 0
                    repeat(extraNeedingCount) { index ->
                        dishesItem.extra_needing_list?.getOrNull(index)?.values?.forEach { value ->
                            val name = "${value.name}${value.getQuantityString()}"
                            // Each extra's label adds its quantity string, and its amount is unit
                            // price times quantity, so price 200 with quantity 3 passes 600 to
                            // ItemTextRow.
                            val subtotal = value.price * value.getQuantity()
                            ItemTextRow(name, subtotal)
                        }
                    }
                }
            }
        }

        // The topping block is built only when toppingList has entries. The pizza-building info
        // resolved from it drives both the displayed lines and whether portion icons appear.
        if (!dishesItem.toppingList.isNullOrEmpty()) {
            val pizzaBuildingInfo = resolvePizzaBuildingInfo(
                dishesItem.toppingList,
                dishesItem.pizza_building_info
            )
            val selectToppingShowInfoList = getSelectToppingShowInfoList(
                dishesItem.toppingList,
                pizzaBuildingInfo
            )
            // If no pizza-building info resolves, portion type defaults to 0, which hides every
            // portion icon below.
            val portionType = pizzaBuildingInfo?.portion_type ?: 0

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(top = 4.dp, start = 76.dp)
            ) {
                for (item in selectToppingShowInfoList) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // A portion type of 0 draws text-only topping lines, and any other value
                        // puts the item's portion icon before its text.
                        if (portionType != 0) {
                            PortionIconView(
                                iconRecId = item.portionIcon,
                                color = AppColors.secondaryTextColor()
                            )
                        }
                        Text(
                            text = item.text,
                            style = AppTypography.body().copy(
                                color = AppColors.secondaryTextColor()
                            )
                        )
                    }
                }
            }
        }

        // Combo groups render only when the list is non-null and non-empty. The three trailing dp
        // values are passed positionally in OrderComboGroupsView's parameter order.
        dishesItem.comboGroups?.takeIf { it.isNotEmpty() }?.let { groups ->
            OrderComboGroupsView(
                groups = groups,
                primaryStyle = AppTypography.body().copy(
                    color = AppColors.secondaryTextColor()
                ),
                secondaryStyle = AppTypography.body().copy(
                    color = AppColors.secondaryTextColor()
                ),
                modifier = Modifier.padding(top = 4.dp, start = 76.dp),
                4.dp,
                4.dp,
                16.dp
            )
        }

        // The discount row needs a non-blank discount name, so a discount with a null or
        // whitespace name shows nothing even if it has an amount.
        if (!dishesItem.special_discount?.name.isNullOrBlank()) {
            Row(
                modifier = Modifier
                    .padding(top = 8.dp, start = 76.dp, end = 40.dp)
                    .fillMaxWidth()
                    .background(Color.White),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = StringUtils.getString(
                        R.string.special_name_discount,
                        dishesItem.special_discount?.name ?: ""
                    ),
                    modifier = Modifier.widthIn(max = 185.dp),
                    style = AppTypography.body().copy(
                        color = AppColors.secondaryTextColor()
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    textAlign = TextAlign.Start
                )

                // The amount is prefixed with a dash so it reads as a deduction. A null amount
                // formats as 0, and the weight and min width mirror the header price so both
                // amounts line up on the right.
                Text(
                    text = "\u2014 " + PriceFormatter.formatCurrency(
                        dishesItem.special_discount?.amount ?: 0L
                    ),
                    modifier = Modifier
                        .widthIn(min = 85.dp)
                        .padding(start = 10.dp)
                        .weight(1f),
                    style = AppTypography.body().copy(
                        color = AppColors.secondaryTextColor()
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
