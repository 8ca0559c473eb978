/*
 * Renders one order dish as a clickable Compose row. A header row shows a quantity badge, the dish
 * name (with a weight prefix for weighed dishes), an optional new badge, and either a status label
 * or the formatted subtotal. Below it, an optional wrapping group of chips lists the spec, option
 * values and add-ons with their prices, next to an open-price tag. An optional one-line remark
 * comes last. The dish status decides whether the texts switch to the error color, and
 * isHighlighted swaps the row and badge backgrounds.
 */
package milaNix

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import util.isTrue
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_order.R

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import flowlayout.FlowLayout

import ui.common.AppText

//订单单个item
@Composable
fun OrderListItem(
    item: DishesItem,
    index: Int,
    isNew: Boolean,
    isHighlighted: Boolean = false,
    onClick: () -> Unit = NoOpAction.instance,
) {
    // Both the "canceled" and "food_back" statuses count as canceled; this one flag turns the
    // quantity, name, chips and remark to the error color.
    val isCanceled = item.status == "canceled" || item.status == "food_back"

    // The row background changes to the selected surface only when highlighted; otherwise it stays
    // white.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = if(isHighlighted) AppColors2.selectedSurface() else Color.White)
            .padding(16.dp)
            .clickableNoIndication(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: quantity badge, name, optional new badge and the trailing status or amount,
        // centred vertically and pushed apart by SpaceBetween.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge background is the opposite of the row background, white on a highlighted
            // row and surface otherwise, so the badge stays visible in both states.
            Box(
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 0.dp)
                    .clip(AppShapes.small())
                    .size(24.dp)
                    .background(if (isHighlighted) Color.White else AppColors2.surface())
            ) {
                // The quantity is put into the text by string interpolation, and only its colour
                // depends on the canceled state.
                Text(
                    text = "${item.quantity}",
                    style = AppTypography.number().copy(color = if (!isCanceled) AppColors2.textPrimary() else AppColors2.textError()),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            //菜名
            Text(
                text = buildAnnotatedString {
                    // Weighed dishes get a parenthesised prefix before the name, for example
                    // "(<formatted weight>kg) " when weight_unit is "kg". A null weight is
                    // formatted as 0.0, and the trailing space separates the prefix from the name.
                    if (item.is_weight_dishes.isTrue()) {
                        withStyle(
                            style = SpanStyle(
                                color = if (isCanceled) AppColors2.textError() else AppColors2.textSecondary(),
                                fontSize = AppTypography.weight().fontSize,
                                fontWeight = AppTypography.weight().fontWeight
                            )
                        ) {
                            append("(${PriceFormatter.formatNumber(item.weight ?: 0.0,PriceFormatter.groupingSize)}${item.weight_unit}) ")
                        }
                    }
                    // The name span uses the item-name size and weight, so it differs from the
                    // smaller secondary-coloured weight prefix within the same Text.
                    withStyle(
                        style = SpanStyle(
                            color = if (isCanceled) AppColors2.textError() else AppColors2.textPrimary(),
                            fontSize = AppTypography.itemName().fontSize,
                            fontWeight = AppTypography.itemName().fontWeight
                        )
                    ) {
                        append(item.spuName)
                    }
                },
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = (275 - 90).dp)
            )
            // Fixed 10dp gap between the name and whatever follows, whether the new badge or the
            // status text.
            Spacer(Modifier.width(10.dp))
            //new标签
            if (isNew) {
                // The badge rounds only its top-start and bottom-end corners (4dp) and leaves the
                // other two square, giving a tag shape 36 by 16dp.
                Box(
                    modifier = Modifier
                        .size(36.dp, 16.dp)
                        .background(
                            color = AppColors2.accent(),
                            shape = RoundedCornerShape(
                                topStart = 4.dp,
                                topEnd = 0.dp,
                                bottomEnd = 4.dp,
                                bottomStart = 0.dp,
                            )
                        ), contentAlignment = Alignment.Center
                ) {
                    // The label comes from the module's string resources and is drawn in white on
                    // the accent background.
                    Text(
                        text = stringResource(id = R.string.common_new),
                        style = AppTypography.badge().copy(color = Color.White)
                    )
                }
            }

            // 金额（或状态）
            val statusText = when (item.status) {
                "paid" -> StringResourceUtils.getString2(R.string.dishes_status_paid)
                "canceled", "food_back" -> StringResourceUtils.getString2(R.string.dishes_status_cancelled)
                else -> PriceFormatter.formatWithCurrency(amount = item.fare?.sub_total ?: 0L)
            }

            // Uses the same branches as the status text: "paid" shows the paid label in the
            // success colour, and canceled or food_back shows the cancelled label in the error
            // colour. Any other status shows the fare subtotal with currency in the primary
            // colour, with 0 used when fare or sub_total is null.
            val statusColor = when (item.status) {
                "paid" -> AppColors2.textSuccess()
                "canceled", "food_back" -> AppColors2.textError()
                else -> AppColors2.textPrimary()
            }

            // Limited to (145 - 60) = 85dp and right-aligned, so a long amount or label is cut
            // with an ellipsis on one line; weight(1f) lets it take the space left in the row.
            Text(
                modifier = Modifier
                    .widthIn(max = (145 - 60).dp) // 限制最大宽度
                    .padding(
                        start = 12.dp
                    ) // 与菜名保持间距
                    .weight(1f),
                text = statusText,
                style = AppTypography.itemName().copy(color = statusColor),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The detail row appears only when at least one thing needs it: a spec name that is not
        // the default label, a non-empty option or add-on list, or the open-price flag.
        if (!LocaleHelper.isDefaultLabel(item.spec.name) || !item.extraOptions.isNullOrEmpty() || !item.extraNeedings.isNullOrEmpty() || item.is_open_price) {
            // Top alignment keeps the open-price tag level with the first line of chips when the
            // flow wraps to several lines.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The 36dp start inset equals the 24dp quantity badge plus the name's 12dp start
                // padding, so the chips line up under the dish name. weight(1f) leaves room on the
                // right for the open-price tag.
                FlowLayout(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 36.dp, top = 4.dp),
                    horizontalSpacing = 4.dp,
                    verticalSpacing = 4.dp
                ) {
                    // The spec is shown only when its name is not the default label and also not
                    // blank.
                    if (!LocaleHelper.isDefaultLabel(item.spec.name)) {
                        // 跳过空白规格名
                        if (item.spec.name.isNotBlank()) {
                            AppText(
                                text = item.spec.name,
                                isHighlighted = isHighlighted,
                                isCanceled = isCanceled
                            )
                        }
                    }
                    // 属性
                    item.extraOptions?.forEach { opt ->
                        opt.values.forEach {
                            // Each value of each option group becomes its own chip, and option
                            // chips carry no price.
                            AppText(
                                text = it.name,
                                isHighlighted = isHighlighted,
                                isCanceled = isCanceled
                            )
                        }
                    }
                    // 加料
                    item.extraNeedings?.forEach { need ->
                        need.values.forEach {
                            // Add-on chips add the quantity string to the name and pass a price of
                            // sale_price times getQuantity(), so for example a sale price of 200
                            // with a quantity of 3 gives 600.
                            AppText(
                                text = it.name + it.getQuantityString(),
                                price = it.sale_price * it.getQuantity(),
                                isHighlighted = isHighlighted,
                                isCanceled = isCanceled
                            )
                        }
                    }
                }
                // The open-price tag sits outside the flow, so it stays at the row's end instead
                // of wrapping with the chips.
                if (item.is_open_price) {
                    Text(
                        text = stringResource(R.string.common_open_price),
                        style = AppTypography.remark().copy(color = AppColors2.accent()),
                        modifier = Modifier
                            .padding(start = 4.dp, top = 4.dp)
                            .background(
                                color = AppColors2.openPriceSurface(),
                                shape = AppShapes.small()
                            )
                            .padding(4.dp)
                    )
                }
            }
        }
        // The remark box is shown only when remark is non-null and has non-whitespace text, and it
        // uses the same 36dp inset as the chips.
        if (!item.remark.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .padding(start = 36.dp, top = 8.dp)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(AppColors2.remarkSurface(), AppShapes.small()),
                contentAlignment = Alignment.TopStart
            ) {
                // The remark is limited to one line with an ellipsis, and it turns to the error
                // colour when the dish is canceled.
                Text(
                    text = item.remark ?: "",
                    style = AppTypography.remark().copy(color = if (isCanceled) AppColors2.textError() else AppColors2.textPrimary()),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }
        }
    }
}
