/*
 * Renders the product section of an order screen in Jetpack Compose, in two layouts: a flat bill
 * list and a timeline grouped by order time. BillProductInfoView passes each dish straight to
 * ProductItem with badge-style quantities and narrower text widths. ProductInfoWithTimelineView
 * draws a dashed line and, for each order, a time dot followed by ProductListView, which splits
 * each seat's dishes into active and canceled groups before calling ProductItem. ProductItem
 * derives one base text style, struck through for canceled dishes, and builds the quantity,
 * weight, name, price, spec line, discount, remark and tags from small private composables. No
 * state is kept; everything is recomposed from the view objects passed in.
 */
package app.order.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bill.CommonBillPanelTitle
import app.orderlist.cancelinfo.CommonOrderDetailRow
import app.orderlist.cancelinfo.CommonOrderPanelTitle
import app.order.text.PriceFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.simplified
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.DishesItemVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import ext.orFalse
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Bill layout: a title and then every dish in the given order, canceled ones included; a null list
 * shows only the title.
 */
@Composable
internal fun BillProductInfoView(products: List<DishesItemVO>?) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CommonBillPanelTitle(stringResource(R.string.product_info))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // isPrintDiscount puts the quantity in a 24dp badge, and the width caps leave room for
            // it beside the name and discount title.
            products?.forEach { item ->
                ProductItem(
                    item = item,
                    isPrintDiscount = true,
                    productNameMaxWidth = 168.dp,
                    productDiscountTitleMaxWidth = 162.dp
                )
            }
        }
    }
}

/**
 * Draws one timeline marker, a small dot and optionally the order time as HH:mm, above that
 * order's products.
 */
@Composable
private fun TimeDot(time: Long?) {
    Row(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // offset moves the dot left, toward the dashed line drawn before the content column,
        // without changing how the Row measures it.
        Box(
            modifier = Modifier
                .offset(x = (-13).dp)
                .width(6.dp)
                .height(6.dp)
                .background(AppColors.timelineDot(), CircleShape)
        )
        // With a null time only the dot is drawn; the 12dp bottom padding still separates it from
        // the product list.
        time?.let {
            // The -8dp offset pulls the text back over the space the dot still takes up in layout,
            // because offset only shifts drawing.
            Text(
                modifier = Modifier.offset(x = (-8).dp),
                text = TimezoneDateManager.formatMillis(
                    millis = it,
                    pattern = "HH:mm"
                ),
                fontWeight = FontWeight.W500,
                fontSize = 14.sp,
                color = AppColors.timeText()
            )
        }
    }
}

/**
 * Timeline layout: a dashed line on the left, a 10dp gap, and a column holding the title and one
 * time dot plus product list per order; a null list draws nothing at all.
 */
@Composable
internal fun ProductInfoWithTimelineView(orders: List<OrderProductInfoVO>?) {
    orders?.let {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // 竖向虚线
            VerticalDashedLine()
            // The Canvas of VerticalDashedLine sets no width, so this 10dp box is the only gap
            // between the line and the content.
            Box(modifier = Modifier.width(10.dp))
            // 产品信息
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                CommonOrderPanelTitle(stringResource(R.string.product_info))
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    orders.forEach { order ->
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            TimeDot(time = order.time)
                            ProductListView(order = order)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one dish row; the defaults fit the timeline layout, and the bill layout overrides them for
 * the badge quantity and narrower text.
 */
@Composable
private fun ProductItem(
    item: DishesItemVO,
    isPrintDiscount: Boolean = false,
    productNameMaxWidth: Dp = 304.dp,
    productDiscountTitleMaxWidth: Dp = 298.dp
) {
    // Every text in the row copies this style, so a canceled dish gets strike-through on quantity,
    // name, price and spec alike.
    val itemBaseStyle = AppTypography.body().copy(
        textDecoration = if (item.isCanceled) TextDecoration.LineThrough else TextDecoration.None,
        fontSize = 20.sp
    )
    // IntrinsicSize.Min gives the Box the height of its content, so the canceled mask's
    // fillMaxHeight covers exactly the row and not the whole parent.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart
    ) {
        // The top padding of 2dp when isPrintDiscount is set moves the item text down next to the
        // 24dp quantity badge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // 数量
            ProductNum(item.quantity, item.shareQuantity, itemBaseStyle, isPrintDiscount)
            // 商品信息
            Column(
                modifier = Modifier.padding(
                    top = if (isPrintDiscount) 2.dp else 0.dp,
                    start = 12.dp
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 名称与价格
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // 称重数量
                    if (item.isWeightDishes.orFalse()) {
                        // Weighed dishes show weight and unit in parentheses before the name, e.g.
                        // weight 1.5 and unit kg give "(1.5kg)".
                        Text(
                            text = "(${item.weight}${item.weightUnit})",
                            style = itemBaseStyle.copy(
                                fontWeight = FontWeight.W500,
                                color = AppColors2.weightText()
                            )
                        )
                    }
                    // 产品名称
                    Text(
                        modifier = Modifier.widthIn(max = productNameMaxWidth),
                        text = item.name.toString(),
                        style = itemBaseStyle.copy(
                            fontWeight = FontWeight.W500,
                            color = AppColors.textPrimary()
                        )
                    )
                    // 产品价格
                    Text(
                        modifier = Modifier.weight(1f).padding(start = 12.dp),
                        text = PriceFormatter.formatPrice(item.dishesTotal),
                        style = itemBaseStyle.copy(
                            fontWeight = FontWeight.W500,
                            color = AppColors.textPrimary()
                        ),
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )
                }
                // 规格
                ProductSpec(item, itemBaseStyle)
                // 折扣
                item.specialDiscount?.let { discount ->
                    ProductDiscount(
                        title = discount.name,
                        amount = PriceFormatter.formatPrice(discount.amount, true),
                        titleMaxWidth = productDiscountTitleMaxWidth
                    )
                }
                // 备注
                ProductRemark(item.remark)
                // 标签
                ProductTag(item.isTakeaway.orFalse(), item.isOpenPrice.orFalse())
            }
        }
        // 取消了菜品变灰
        if (item.isCanceled) {
            // Declared after the Row inside the Box, so the translucent mask is drawn over the
            // whole dish.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(AppColors2.canceledMask())
            )
        }
    }
}

/**
 * Lists one order: the whole-order note, then for each seat entry its seat tag, its active dishes
 * and then its canceled dishes.
 */
@Composable
private fun ProductListView(order: OrderProductInfoVO) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 整单备注
        ProductWholeRemark(order.remark)
        // 列出商品
        order.list.forEach { info ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 座位
                Seat(info.seatNumber)
                // 正常商品部分
                val dishesList = info.dishesList?.filter { !it.isCanceled }
                // Active dishes sit beside a 1dp divider; IntrinsicSize.Max on the Row lets the
                // divider's fillMaxHeight stretch to the height of the dish column.
                if (!dishesList.isNullOrEmpty()) {
                    Row(
                        modifier = Modifier.height(IntrinsicSize.Max)
                    ) {
                        // 分割线
                        Box(
                            modifier = Modifier.width(1.dp).fillMaxHeight().background(AppColors2.divider())
                        )
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                dishesList.forEach { item ->
                                    // 商品
                                    Row(
                                        modifier = Modifier,
                                        verticalAlignment = Alignment.Top,
                                        horizontalArrangement = Arrangement.Start
                                    ) {
                                        // The arrow is 12dp wide and shifted by offset, which
                                        // changes only where it is drawn, so the dish text still
                                        // starts 12dp in.
                                        Image(
                                            painter = painterResource(id = R.drawable.dishes_arrow),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(12.dp)
                                                .height(12.dp)
                                                .offset(x = (-2).dp, y = 4.dp)
                                        )
                                        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                                            // Called with the default widths and isPrintDiscount
                                            // off, so the quantity shows as plain text.
                                            ProductItem(item)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 已退菜部分
                val removedDishesList = info.dishesList?.filter { it.isCanceled }
                // Canceled dishes are listed after the active ones and get no divider; ProductItem
                // strikes them through and masks them.
                if (!removedDishesList.isNullOrEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        removedDishesList.forEach { item ->
                            // 商品
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // The empty 12dp Row takes the place of the arrow so canceled
                                // dishes line up with the active ones above.
                                Row(modifier = Modifier.width(12.dp)) {}
                                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                                    ProductItem(item)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the dish quantity; when shareQuantity is present it replaces num completely.
 */
@Composable
private fun ProductNum(num: Int, shareQuantity: ShareQuantity?, itemBaseStyle: TextStyle, isPrintDiscount: Boolean = false) {
    // The fraction from simplified() is shown as a whole number when it divides evenly, e.g. 4/2
    // becomes "2", and otherwise as "numerator/denominator", e.g. "1/3".
    val numText = shareQuantity?.run {
        val fraction = this.simplified()
        if (fraction.numerator % fraction.denominator == 0) {
            (fraction.numerator / fraction.denominator).toString()
        } else {
            "${fraction.numerator}/${fraction.denominator}"
        }
    } ?: num.toString()
    // In the bill layout the number sits in a 24dp badge in white; elsewhere it is plain text in
    // the primary color.
    if (isPrintDiscount) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(AppColors.badgeBackground(), AppShapes.badgeShape()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = numText,
                style = itemBaseStyle.copy(
                    color = Color.White,
                    fontWeight = FontWeight.W500
                )
            )
        }
    } else {
        Text(
            text = numText,
            style = itemBaseStyle.copy(
                fontWeight = FontWeight.W500,
                color = AppColors.textPrimary()
            )
        )
    }
}

/**
 * Builds one secondary line from tax-free status, SKU name, options and add-ons, joined by spaced
 * slashes; nothing is drawn when no part applies.
 */
@Composable
private fun ProductSpec(
    item: DishesItemVO,
    itemBaseStyle: TextStyle
) {
    val stringList = mutableListOf<String>()
    // The duty-free label is added only when the dish is both tax-inclusive and tax-free; a null
    // on either flag counts as false.
    if (item.isInclusiveTax.orFalse() && item.isTaxFree.orFalse()) {
        stringList.add(stringResource(R.string.common_duty_free))
    }
    // The SKU name needs a non-null skuId as well, and is left out when emptyIfDefaultLabel treats
    // it as a default label.
    if (item.skuId != null &&
        item.skuName != null &&
        emptyIfDefaultLabel(item.skuName).isNotEmpty()
    ) {
        stringList.add(item.skuName)
    }
    // 规格
    item.extraOptions?.forEach { extraOption ->
        if (extraOption.values?.isEmpty() != false) {
            return@forEach
        }
        extraOption.values.forEach { extraValue -> extraValue.name?.let { stringList.add(it) } }
    }
    // 加料
    item.extraNeeding?.forEach { extraNeeding ->
        if (extraNeeding.values?.isEmpty() != false) {
            return@forEach
        }
        extraNeeding.values.forEach { extraValue ->
            var text = StringBuilder().apply {
                // Each add-on reads "name (formatted price)", and a quantity above 1 appends a
                // count, e.g. quantity 3 adds " x 3"; a null quantity counts as 0 and adds
                // nothing.
                append("${extraValue.name} (${PriceFormatter.formatPrice(extraValue.price)})")
                if ((extraValue.quantity ?: 0) > 1) {
                    append(" x ${extraValue.quantity}")
                }
            }
            stringList.add(text.toString())
        }
    }

    if (stringList.isNotEmpty()) {
        Row(
            modifier = Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringList.joinToString(separator = "   /   "),
                style = itemBaseStyle.copy(
                    color = AppColors.textSecondary()
                )
            )
        }
    }
}

/**
 * Draws the special discount on a rounded background: the title on the left, capped at
 * titleMaxWidth, and the formatted amount on the right.
 */
@Composable
private fun ProductDiscount(title: String, amount: String, titleMaxWidth: Dp = 298.dp) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColors.remarkBackground(), AppShapes.tagShape())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            modifier = Modifier.widthIn(max = titleMaxWidth),
            style = AppTypography.body().copy(
                color = AppColors.textSecondary(),
                fontSize = 20.sp
            ),
        )
        // A single line with 16dp start padding, so a long title wraps instead of pushing the
        // amount out of view.
        Text(
            text = amount,
            modifier = Modifier.padding(start = 16.dp),
            maxLines = 1,
            style = AppTypography.body().copy(
                color = AppColors.textSecondary(),
                fontSize = 20.sp
            )
        )
    }
}

/**
 * Draws a dish note on the remark background; a null or empty remark draws nothing, including its
 * 6dp top padding.
 */
@Composable
private fun ProductRemark(remark: String?) {
    if (remark.isNullOrEmpty()) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColors.remarkBackground(), AppShapes.tagShape())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = remark,
            style = AppTypography.body().copy(
                color = AppColors.textSecondary(),
                fontSize = 20.sp
            )
        )
    }
}

/**
 * Returns early when neither tag applies, so no empty 6dp row is added.
 */
@Composable
private fun ProductTag(isShowTakeaway: Boolean, isShowOpenPrice: Boolean) {
    if (!isShowTakeaway && !isShowOpenPrice) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        if (isShowTakeaway) {
            TakeawayTag()
        }
        // The weighted spacer pushes the open-price tag to the end of the row while the takeaway
        // tag stays at the start.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {}
        if (isShowOpenPrice) {
            OpenPriceTag()
        }
    }
}

@Composable
private fun OpenPriceTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.tagShape())
            .background(AppColors.openPriceTagBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            text = stringResource(R.string.common_open_price),
            color = AppColors.openPriceTagText()
        )
    }
}

/**
 * Shows the whole-order note, prefixed by the localized notes label and ": "; null or empty draws
 * nothing.
 */
@Composable
internal fun ProductWholeRemark(remark: String?) {
    if (remark.isNullOrEmpty()) {
        return
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.tagShape())
            .background(AppColors.remarkBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            text = stringResource(R.string.common_notes) + ": " + remark,
            style = AppTypography.body().copy(
                color = AppColors.textPrimary(),
                fontSize = 20.sp
            )
        )
    }
}

/**
 * Seat tag with the localized seat label and number; only null is skipped, so an empty string
 * still draws a label with nothing after it.
 */
@Composable
private fun Seat(seat: String?) {
    seat ?: return
    Text(
        modifier = Modifier
            .clip(AppShapes.badgeShape())
            .background(AppColors.seatTagBackground())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        text = stringResource(R.string.seat_order_seat) + " " + seat,
        color = Color.White,
        fontWeight = FontWeight.W500,
        fontSize = 12.sp
    )
}

@Composable
private fun TakeawayTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.tagShape())
            .background(AppColors.takeawayTagBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColors.takeawayTagText(),
            text = stringResource(R.string.print_takeaway),
        )
    }
}

/**
 * Draws a dashed vertical line down the left edge of the Canvas, 4dp dash and 4dp gap at 1dp
 * stroke by default.
 */
@Composable
private fun VerticalDashedLine(
    dashLength: Dp = 4.dp,
    gapLength: Dp = 4.dp,
    strokeWidth: Dp = 1.dp
) {
    // fillMaxHeight makes the Canvas as tall as the parent allows; no width is set, and the line
    // is drawn at x = 0.
    Canvas(
        modifier = Modifier.fillMaxHeight()
    ) {
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(dashLength.toPx(), gapLength.toPx()), 0f
        )
        // Only the pathEffect of this Stroke is used; drawLine gets the stroke width separately.
        val stroke = Stroke(
            width = strokeWidth.toPx(),
            pathEffect = pathEffect
        )

        this.let {
            it.drawLine(
                AppColors2.divider(),
                start = Offset(0f, 0f),
                end = Offset(0f, size.height),
                strokeWidth = strokeWidth.toPx(),
                pathEffect = stroke.pathEffect
            )
        }
    }
}

/**
 * Turns a SKU name that matches one of the fixed default labels into an empty string and returns
 * any other name as it is.
 */
private fun emptyIfDefaultLabel(value: String): String {
    val defaultValues = listOf(
        "默认", "default", "bawaan", "ค่าเริ่มต้น", "varsayılan", "mặc định"
    )
    // The check lowercases first, so "Default" and "DEFAULT" also give "", and ProductSpec then
    // leaves the SKU name out.
    return if (value.lowercase() in defaultValues) {
        ""
    } else {
        value
    }
}
