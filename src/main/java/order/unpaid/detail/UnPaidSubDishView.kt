/*
 * Draws one dish line of an unpaid order's detail. The first row holds a round quantity badge, the
 * dish name (with a weight prefix for weighed dishes) and, on the right, either a status label or
 * the formatted subtotal. An optional second row shows tag chips through SkuItemView, with
 * open-price and takeaway badges beside them. An optional one-line remark box comes last. The
 * isPaid and isCanceled flags computed at the top pick the text and chip colours in every section,
 * so a canceled line is muted throughout.
 */
package order.unpaid.detail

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_order_list.R

import util.BooleanUtils

import order.detail.view.SkuItemView

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import app.common.util.LocaleHelper
import app.common.util.PriceFormatter

import flowlayout.FlowLayout

@Composable
fun UnPaidSubDishView(
    dishesItem: DishesItem,
    isAbnormal: Boolean = false,
    isTakeaway: Boolean = false
) {
    // isPaid only chooses the right-hand text colour; the label text below checks the status
    // string again directly.
    val isPaid = dishesItem.status == "paid"
    // A line counts as canceled for status "canceled" or "food_back", or whenever the caller
    // passes isAbnormal, even if the status is "paid"; in that case both flags are true and the
    // paid branches win.
    val isCanceled = (dishesItem.status == "canceled" || dishesItem.status == "food_back" || isAbnormal)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        /*
        数量、菜名和价格
        |-----|--------------------------------|-------|
        |  1  | 剁椒金针菇                        | ￥价格 |
        |-----|--------------------------------|-------|
         */
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is a fixed 24dp circle, and the count is drawn on one ellipsized line, so
            // a count wider than the circle is cut off rather than growing the badge.
            Box(
                modifier = Modifier
                    .clip(AppShapes.round())
                    .size(24.dp)
                    .background(AppColors.quantityBackground),
                contentAlignment = Alignment.TopStart
            ) {
                // 数量
                Text(
                    dishesItem.quantity.toString(),
                    modifier = Modifier.align(Alignment.Center),
                    style = AppTypography.label.copy(color = if (isCanceled) AppColors.textMuted else AppColors.textPrimary),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // 菜名
            Text(
                buildAnnotatedString {
                    // The weight prefix span is only added when BooleanUtils.isTrue accepts
                    // is_weight_dishes; otherwise the name span is the whole text.
                    if (BooleanUtils.isTrue(dishesItem.is_weight_dishes)) {
                        withStyle(
                            style = SpanStyle(
                                color = if (isCanceled) AppColors.textMuted else AppColors.textSecondary,
                                fontSize = AppTypography.small.fontSize,
                                fontWeight = AppTypography.small.fontWeight
                            )
                        ) {
                            // A missing weight is formatted as 0.0, and the decimal places come
                            // from PriceFormatter.groupingSize; the result is wrapped as "(weight
                            // unit)" in the smaller, secondary style.
                            append("(${PriceFormatter.formatNumber(
                                dishesItem.weight ?: 0.0,
                                decimalPlaces = PriceFormatter.groupingSize
                            )}${dishesItem.weight_unit})")
                            // The separating space sits inside the small span, so it takes the
                            // prefix style rather than the name style.
                            append(" ")
                        }
                    }
                    // The name span is always appended. The whole text is capped at 185dp and two
                    // lines, which leaves room for the right-hand column in the same row.
                    withStyle(
                        style = SpanStyle(
                            color = if (isCanceled) AppColors.textMuted else AppColors.textPrimary,
                            fontSize = AppTypography.medium.fontSize,
                            fontWeight = AppTypography.medium.fontWeight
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
            // Label priority is paid, then abnormal, then canceled, then price. For example,
            // status "food_back" with isAbnormal false shows the canceled label, and an ordinary
            // line with no fare shows the currency-formatted 0L. weight(1f) with an 85dp minimum
            // makes this text take the remaining width, aligned to the end.
            Text(
                if (dishesItem.status == "paid") {
                    stringResource(R.string.order_status_paid)
                } else if (isAbnormal) {
                    stringResource(R.string.order_status_abnormal)
                } else if (isCanceled) {
                    stringResource(R.string.order_status_canceled)
                } else {
                    PriceFormatter.formatWithCurrency(dishesItem.fare?.sub_total ?: 0L)
                },
                style = AppTypography.medium.copy(color = if (isPaid) AppColors.textPaid else if (isCanceled) AppColors.textMuted else AppColors.textPrimary),
                textAlign = TextAlign.End,
                modifier = Modifier
                    .widthIn(min = 85.dp)
                    .padding(start = 10.dp)
                    .weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        /*
        免税、毛肚  -  ￥金额     |  多选项
        |----------------------|-------|
        |最长文本。。。。。。。。。   ￥价格 |
        |----------------------|-------|
         */
        // 收起免税，毛肚
        if (!(LocaleHelper.isDefaultLabel(dishesItem.spec.name) && dishesItem.extraOptions.isNullOrEmpty() && dishesItem.extraNeedings.isNullOrEmpty() && !dishesItem.is_open_price && !isTakeaway)) {

            // The row is skipped only when all of these hold: the spec name is the default label,
            // there are no extra options or needings, the price is not open, and the line is not
            // takeaway. Any one of them brings the row back. The chips start 36dp in, matching the
            // 24dp badge plus the name's 12dp padding.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // 标签流布局
                FlowLayout(
                    horizontalSpacing = 4.dp,
                    verticalSpacing = 8.dp,
                    modifier = Modifier
                        .weight(1F)
                        .padding(start = 36.dp, top = 4.dp)
                ) {
                    // The duty-free chip needs both is_inclusive_tax and is_tax_free to pass
                    // BooleanUtils.isTrue.
                    if (BooleanUtils.isTrue(dishesItem.is_inclusive_tax) && BooleanUtils.isTrue(dishesItem.is_tax_free)) {
                        SkuItemView(
                            name = stringResource(R.string.common_duty_free),
                            isCanceled = isCanceled
                        )
                    }
                    // The spec chip is added only for a name that is both non-default and
                    // non-blank; the blank check covers names that isDefaultLabel does not treat
                    // as default.
                    if (!LocaleHelper.isDefaultLabel(dishesItem.spec.name) && dishesItem.spec.name.isNotBlank()) {
                        SkuItemView(name = dishesItem.spec.name, isCanceled = isCanceled)
                    }
                    // The loop walks each option group by index and makes one chip per value, with
                    // no price. getOrNull and the safe calls make null groups or null value lists
                    // produce nothing.
                    dishesItem.extraOptions?.size?.let { size ->
                        for (index in 0 until size) {
                            dishesItem.extraOptions?.getOrNull(index)?.values?.let {
                                for (option in it) {
                                    SkuItemView(
                                        name = option.name,
                                        isCanceled = isCanceled
                                    )
                                }
                            }
                        }
                    }
                    // Each needing chip adds its quantity string to the name and passes a price of
                    // sale_price times getQuantity(); for example, a sale_price of 200 with a
                    // quantity of 3 passes 600.
                    dishesItem.extraNeedings?.size?.let { size ->
                        for (index in 0 until size) {
                            dishesItem.extraNeedings?.getOrNull(index)?.values?.let {
                                for (needing in it) {
                                    SkuItemView(
                                        name = needing.name + needing.getQuantityString(),
                                        price = needing.sale_price * needing.getQuantity(),
                                        isCanceled = isCanceled
                                    )
                                }
                            }

                        }
                    }
                }

                // 时价和外带标签
                if (dishesItem.is_open_price || isTakeaway) {
                    // This column is added only when the price is open or the line is takeaway. It
                    // stacks its badges 4dp apart, aligned to the end, next to the flow layout
                    // that takes the remaining width.
                    Column(
                        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        // The open-price badge also needs the fare's origin and sale prices to
                        // differ. A null fare makes both sides null and therefore equal, so the
                        // badge is hidden, although the column itself is still laid out.
                        if (dishesItem.is_open_price && dishesItem.fare?.origin_sale_price != dishesItem.fare?.sale_price) {
                            Text(
                                stringResource(R.string.common_open_price),
                                modifier = Modifier
                                    .background(AppColors.openPriceBackground, AppShapes.round())
                                    .padding(4.dp),
                                style = AppTypography.body.copy(color = AppColors.openPriceText),
                            )
                        }
                        // The takeaway badge has a fixed height of 20dp and a minimum width of
                        // 73dp, with its text centred inside.
                        if (isTakeaway) {
                            Box(modifier = Modifier
                                .widthIn(min = 73.dp)
                                .height(20.dp)
                                .background(AppColors.takeawayBackground, AppShapes.round())
                                .padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
                                Text(
                                    stringResource(R.string.order_type_takeaway),
                                    style = AppTypography.small.copy(color = AppColors.takeawayText),
                                )
                            }
                        }
                    }
                }
            }
        }

        /*
        备注
        |---------------|
        |如果有备注，区域浅灰展示|
        |---------------|
         */
        // 备注
        val remark = dishesItem.remark
        // The remark box appears only for a non-null, non-blank remark. It uses the same 36dp
        // start indent as the chips, so it lines up under the dish name.
        if (!remark.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .padding(start = 36.dp, top = 8.dp)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(AppColors.remarkBackground, AppShapes.round()),
                contentAlignment = Alignment.TopStart
            ){
                // The remark is cut to one ellipsized line, so long remarks are truncated instead
                // of growing the item's height.
                Text(
                    text = dishesItem.remark ?: "",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    style = AppTypography.body.copy(color = if (isCanceled) AppColors.textMuted else AppColors.textPrimary),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
