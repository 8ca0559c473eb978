/*
 * Renders one sub-dish line of an order detail as a Compose column built from a single DishesItem.
 * The top row always shows a quantity badge, the dish name and either its subtotal or a canceled
 * label. Optional rows follow beneath it: a tag row for tax, spec, options and needings, a remark
 * box and a special-discount line, each shown only when its data is present. Every row treats a
 * status of "canceled" or "food_back" as canceled and switches to the error color, and the rows
 * below are indented 36dp, which is the 24dp badge plus the 12dp name padding, so they line up
 * under the name.
 */
package order.detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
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
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_order_list.R
import flowlayout.FlowLayout
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter

/**
 * isTakeaway defaults to false, so callers that omit it never get the takeaway badge, and that
 * flag alone can force the info row to appear.
 */
@Composable
fun SubDishView(
    dishesItem: DishesItem,
    isTakeaway: Boolean = false
) {
    // The column stacks the main row and up to three optional rows in a fixed order: info, remark,
    // then special discount.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With SpaceBetween, the badge and the name sit on the left and the price is pushed to the
        // right edge, because the price text takes the remaining weight.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is a fixed 24dp square, so a quantity with many digits is cut off by the
            // single-line ellipsis and does not widen the badge.
            Box(
                modifier = Modifier
                    .clip(AppShapes.small)
                    .size(24.dp)
                    .background(AppColors.surface),
                contentAlignment = Alignment.TopStart
            ) {
                // The raw quantity field is shown through toString, and it turns to the error
                // color when the dish is canceled or returned.
                Text(
                    text = dishesItem.quantity.toString(),
                    modifier = Modifier.align(alignment = Alignment.Center),
                    style = AppTypography.body()
                        .copy(
                            color = if (dishesItem.status == "canceled" || dishesItem.status == "food_back") AppColors.serviceError else AppColors.textPrimary,
                        ),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The name text is an annotated string, so an optional weight prefix can carry a
            // smaller footnote style than the subtitle-styled name that follows it.
            Text(
                text = buildAnnotatedString {
                    // The check compares against true, so a null is_weight_dishes is treated the
                    // same as false and no weight prefix is added.
                    if (dishesItem.is_weight_dishes == true) {
                        withStyle(
                            style = SpanStyle(
                                color = if (dishesItem.status == "canceled" || dishesItem.status == "food_back") AppColors.serviceError else AppColors.textSecondary,
                                fontSize = AppTypography.footnote().fontSize,
                                fontWeight = AppTypography.footnote().fontWeight
                            )
                        ) {
                            // The prefix is assembled as "(" + formatted weight + unit + ") ". For
                            // example, if formatNumber returns "1.5" and the unit is "kg", the
                            // prefix is "(1.5kg) ". A null weight is formatted as 0.0.
                            append(
                                "(" + PriceFormatter.formatNumber(
                                    dishesItem.weight ?: 0.0,
                                    PriceFormatter.groupingSize
                                ) + dishesItem.weight_unit + ") "
                            )
                        }
                    }
                    // The name span is always appended after any weight prefix, and the combined
                    // text is capped at 185dp wide and two lines.
                    withStyle(
                        style = SpanStyle(
                            color = if (dishesItem.status == "canceled" || dishesItem.status == "food_back") AppColors.serviceError else AppColors.textPrimary,
                            fontSize = AppTypography.subtitle().fontSize,
                            fontWeight = AppTypography.subtitle().fontWeight
                        )
                    ) {
                        append(dishesItem.spuName)
                    }
                },
                modifier = Modifier
                    .padding(start = 12.dp)
                    .widthIn(max = 185.dp),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // A canceled or returned dish shows the canceled status string in place of any amount.
            // Otherwise fare.sub_total is formatted with currency, and a missing fare or subtotal
            // is formatted as 0. weight(1f) lets this text take whatever width the badge and name
            // leave, with at least 85dp.
            Text(
                text =
                    if (dishesItem.status == "canceled" || dishesItem.status == "food_back")
                        stringResource(R.string.order_status_canceled)
                    else
                        PriceFormatter.formatWithCurrency(dishesItem.fare?.sub_total ?: 0L),
                modifier = Modifier
                    .widthIn(min = 85.dp)
                    .padding(start = 10.dp)
                    .weight(1f),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.subtitle()
                    .copy(
                        color = if (dishesItem.status == "canceled" || dishesItem.status == "food_back") AppColors.serviceError else AppColors.textPrimary,
                    )
            )

        }
        // The row is hidden only when there is no spec, option, needing, open price or takeaway to show
        val showInfoRow = dishesItem.extraOptions?.isNotEmpty() == true
                || dishesItem.extraNeedings?.isNotEmpty() == true
                || LocaleHelper.isDefaultLabel(dishesItem.spec.name).not()
                || dishesItem.is_open_price
                || isTakeaway
        // The FlowLayout wraps tags onto new lines, while the optional open-price and takeaway
        // column keeps its natural width on the right.
        if (showInfoRow) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top

            ) {
                // weight(1f, true) fills the space left beside the badge column. The 36dp start
                // padding puts the tags under the dish name rather than under the quantity badge.
                FlowLayout(
                    modifier = Modifier
                        .weight(1f, true)
                        .padding(start = 36.dp, top = 8.dp),
                    horizontalSpacing = 4.dp,
                    verticalSpacing = 8.dp
                ) {
                    // The duty-free tag needs both flags to be exactly true. It is not one of the
                    // showInfoRow conditions, so it only appears when some other condition has
                    // already made the row visible.
                    if (dishesItem.is_inclusive_tax == true && dishesItem.is_tax_free == true) {
                        SkuItemView(
                            name = stringResource(R.string.common_duty_free),
                            isCanceled = dishesItem.status == "canceled" || dishesItem.status == "food_back",
                        )
                    }
                    // The spec tag has one more guard than showInfoRow: the spec name must also
                    // not be blank.
                    if (!LocaleHelper.isDefaultLabel(dishesItem.spec.name) && dishesItem.spec.name.isNotBlank()) {
                        SkuItemView(
                            name = dishesItem.spec.name,
                            isCanceled = dishesItem.status == "canceled" || dishesItem.status == "food_back",
                        )
                    }
                    // Each value of every extra option becomes its own tag. A null options list,
                    // or a null values list, adds no tags.
                    dishesItem.extraOptions?.forEach { option ->
                        option.values?.forEach {
                            SkuItemView(
                                name = it.name,
                                isCanceled = dishesItem.status == "canceled" || dishesItem.status == "food_back",
                            )
                        }
                    }
                    // Needing tags carry a price equal to sale_price times getQuantity(). For
                    // example, a sale_price of 200 with a quantity of 3 passes 600.
                    dishesItem.extraNeedings?.forEach { needing ->
                        needing.values?.forEach {
                            SkuItemView(
                                name = it.name + it.getQuantityString(),
                                price = it.sale_price * it.getQuantity(),
                                isCanceled = dishesItem.status == "canceled" || dishesItem.status == "food_back",
                            )
                        }
                    }
                }
                // This column is built whenever either flag is set. If only is_open_price is true
                // and the open-price tag's own check fails, the column is empty apart from its
                // padding.
                if (dishesItem.is_open_price || isTakeaway) {
                    Column(
                        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        // The open-price tag appears only when the original and current sale
                        // prices differ. If fare is null, both sides are null and compare equal,
                        // so no tag is shown.
                        if (dishesItem.is_open_price && dishesItem.fare?.origin_sale_price != dishesItem.fare?.sale_price) {
                            Text(
                                text = stringResource(R.string.common_open_price),
                                modifier = Modifier
                                    .background(
                                        color = AppColors.openPriceBackground,
                                        shape = AppShapes.small
                                    )
                                    .padding(4.dp),
                                style = AppTypography.caption().copy(
                                    color = AppColors.openPriceText
                                )
                            )
                        }
                        // The takeaway badge does not depend on the dish status, so it keeps its
                        // normal colors even on a canceled line.
                        if (isTakeaway) {
                            Box(
                                modifier = Modifier
                                    .widthIn(min = 73.dp)
                                    .height(20.dp)
                                    .background(
                                        AppColors.drakeTakeawayBag,
                                        shape = AppShapes.small
                                    )
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.order_type_takeaway),
                                    style = AppTypography.footnote()
                                        .copy(color = AppColors.retro)
                                )
                            }
                        }
                    }
                }
            }
        }
        // A null, empty or whitespace-only remark hides the remark box entirely.
        val showRemarkRow =
            dishesItem.remark.isNullOrBlank().not()
        if (showRemarkRow) {
            Box(
                modifier = Modifier
                    .padding(start = 36.dp, top = 8.dp)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(AppColors.success001, shape = AppShapes.small),
                contentAlignment = Alignment.TopStart
            ) {
                // orEmpty only covers the non-null type. The visibility check above already
                // guarantees the remark has text, and it is cut to a single ellipsized line.
                Text(
                    text = dishesItem.remark.orEmpty(),
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.caption()
                        .copy(
                            color = if (dishesItem.status == "canceled" || dishesItem.status == "food_back") AppColors.serviceError else AppColors.textPrimary
                        )
                )
            }
        }
        // The discount row is keyed on the discount name alone. A discount with a blank name is
        // hidden even if it has amounts.
        val showSpecialDiscountRow = dishesItem.special_discount?.name.isNullOrBlank().not()
        if (showSpecialDiscountRow) {
            Row(
                modifier = Modifier
                    .padding(start = 36.dp, top = 8.dp)
                    .fillMaxWidth()
                    .background(Color.White),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label comes from StringUtils.getString with the discount name as the format
                // argument, rather than from stringResource as the other labels do. Its width is
                // capped at 185dp, the same cap as the dish name.
                Text(
                    text = StringUtils.getString(
                        R.string.special_name_discount,
                        dishesItem.special_discount?.name ?: ""
                    ),
                    modifier = Modifier
                        .widthIn(max = 185.dp),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.body()
                        .copy(
                            color = AppColors.purpleNeutral,
                        )
                )

                // With inclusive tax, total_amount is shown; otherwise amount is shown, and a null
                // value becomes 0. For example, with is_inclusive_tax true, a total_amount of 500
                // and an amount of 450, the text is "— " followed by 500 formatted with currency.
                Text(
                    text = "— " + PriceFormatter.formatWithCurrency(
                        if (dishesItem.is_inclusive_tax == true)
                            dishesItem.special_discount?.total_amount ?: 0L
                        else
                            dishesItem.special_discount?.amount ?: 0L
                    ),
                    modifier = Modifier
                        .widthIn(min = 85.dp)
                        .padding(start = 10.dp)
                        .weight(1f),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.body()
                        .copy(
                            color = AppColors.purpleNeutral,
                        )
                )
            }
        }

    }
}
