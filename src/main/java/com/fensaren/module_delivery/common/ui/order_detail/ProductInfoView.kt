/*
 * Compose views that draw one order line of an order detail: quantity, weight, name, price, spec
 * attributes, toppings, gift card, combo contents, special discount, remark and status tags.
 * ProductItem is the entry point and calls the smaller views in a fixed vertical order. Each of
 * them returns early and draws nothing when its data is empty, so callers can call them without
 * checks. Topping data goes through toExtraToppings, then resolvePizzaBuildingInfo, then
 * getSelectToppingShowInfoList before it is drawn. A cancelled item is shown with a struck-through
 * shared text style plus a tinted overlay over the whole block.
 */
package com.fensaren.module_delivery.common.ui.order_detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.simplified
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import com.fensaren.data.order.model.detail_v2.ext.resolvePizzaBuildingInfo
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.getInfo
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.PortionIconView
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_delivery.common.model.DishComboGroupVO
import com.fensaren.module_delivery.common.model.DishComboProductVO
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_delivery.common.model.ExtraOptionVO
import com.fensaren.module_delivery.R as DeliveryR
import theme.AppColorSet
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import util.BooleanUtils

/**
 * Draws the toppings of one combo product as one row per entry from getSelectToppingShowInfoList.
 * It uses the caller's itemStyle, so a struck-through style from a cancelled parent applies here
 * too. Unlike ProductToppingList, it adds no wrapping column or top padding; rows go straight into
 * the caller's column.
 */
@Composable
fun ProductComboToppingList(
    item: DishComboProductVO,
    itemStyle: TextStyle
) {
    // Returning here also keeps the resolve and show-info helpers from being called with no
    // toppings.
    if (item.toppingList.isNullOrEmpty()) {
        return
    }
    // The building info is resolved from both the converted toppings and the stored
    // pizzaBuildingInfo, and the show list depends on the result. The three steps must stay in
    // this order.
    val toppings = item.toppingList.toExtraToppings()
    val buildingInfo = resolvePizzaBuildingInfo(toppings, item.pizzaBuildingInfo)
    val toppingInfo = getSelectToppingShowInfoList(toppings, buildingInfo)
    // A missing building info gives 0, which hides the portion icon on every row.
    val portionType = buildingInfo?.portion_type ?: 0

    toppingInfo.forEach {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 表示菜品有浇头规格
            if (portionType != 0) {
                // The 1.dp top padding lowers the icon slightly so it lines up with the first text
                // line.
                Row(
                    modifier = Modifier
                        .padding(top = 1.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    PortionIconView(it.portionIcon, color = AppColorSet.text())
                }
            }
            Text(
                text = it.text,
                style = itemStyle.copy(color = AppColorSet.text())
            )
        }
    }
}

/**
 * Lists every product of every combo group. Each product gets a title line, an optional attribute
 * line behind an arrow icon, and its toppings. Groups whose products list is null are skipped.
 */
@Composable
fun ProductComboView(list: List<DishComboGroupVO>, style: TextStyle) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        for (group in list) {
            val products = group.products ?: continue
            for (product in products) {
                // The suffix appears only for quantities above 1. For example, quantity 2 and name
                // "Set" give "Set ×2", and quantity 1 gives just "Set". A null name becomes an
                // empty title prefix.
                val quantity = if ((product.quantity) > 1) " ×${(product.quantity)}" else ""
                val title = "${product.name ?: ""}${quantity}"
                Text(title, style = style.copy(color = AppColorSet.text()))
                // Option names are collected first and need-item labels after them, so option
                // values always come before paid extras in the joined line.
                val attrsList = mutableListOf<String>()
                val extraOptions = product.extraOptions
                if (extraOptions != null) {
                    for (item in extraOptions) {
                        val values = item.values
                        if (values != null) {
                            for (it in values) {
                                it.name?.let { attrsList.add(it) }
                            }
                        }
                    }
                }
                val extraNeeding = product.extraNeeding
                if (extraNeeding != null) {
                    for (item in extraNeeding) {
                        val values = item.values
                        if (values != null) {
                            for (it in values) {
                                // Each need value reads as "name (formatted price)". Quantities
                                // above 1 add " x n", so quantity 3 ends in " x 3". Quantity null
                                // or 1 adds nothing.
                                var name = "${it.name} (${PriceFormatter.formatWithPrefix(it.price)})"
                                if ((it.quantity ?: 0) > 1) name += " x ${it.quantity}"
                                attrsList.add(name)
                            }
                        }
                    }
                }
                // The arrow row is drawn only when at least one attribute was collected.
                if (attrsList.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painterResource(R.drawable.ic_combo_arrow),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Text(
                            attrsList.joinToString(separator = "   /   "),
                            style = style.copy(color = AppColorSet.text())
                        )
                    }
                }
                // Toppings come after the attribute line, and the call returns early if the
                // product has none.
                ProductComboToppingList(product, style)
            }
        }
    }
}

/**
 * 菜品的特殊优惠
 */
@Composable
fun ProductDiscount(name: String, amount: String, maxWidth: Dp = 298.dp) {
    // The two paddings around background give a 6.dp gap above the tinted box and inner spacing
    // inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColorSet.surface(), AppShapes.small())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Capping the name width keeps room for the amount; SpaceBetween pushes the amount to the
        // right edge.
        Text(
            text = name,
            modifier = Modifier.widthIn(max = maxWidth),
            style = AppTypography.body().copy(color = AppColorSet.text(), lineHeight = 20.sp)
        )
        // The amount is kept to one line so a long name wraps rather than the amount.
        Text(
            text = amount,
            modifier = Modifier.padding(start = 16.dp),
            style = AppTypography.body().copy(color = AppColorSet.text(), lineHeight = 20.sp),
            maxLines = 1,
        )
    }
}

/**
 * Lays out one order line. The quantity sits in a left column, and all other details stack in a
 * right column in this order: name row, spec, toppings, gift card, combo, discount, remark, tags,
 * ready tag. isReadyTag changes both the quantity badge and a 2.dp top offset of the detail
 * column.
 */
@Composable
fun ProductItem(
    productItem: DishesItemVO,
    isReadyTag: Boolean = false,
    nameMaxWidth: Dp = 304.dp,
    discountMaxWidth: Dp = 298.dp
) {
    // itemStyle is shared by ProductNum, ProductSpec, GiftCard and ProductComboView, so
    // cancellation strikes through their text. Discount, remark and plain topping views build
    // their own styles and are not struck through.
    val baseTextStyle = AppTypography.body()
    val itemStyle = baseTextStyle.copy(
        lineHeight = 20.sp,
        textDecoration = if (productItem.isCanceled) TextDecoration.LineThrough else TextDecoration.None
    )
    // IntrinsicSize.Min gives the Box the height of its content. That is what lets the cancel
    // overlay's fillMaxHeight cover exactly the item and no more.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ProductNum(
                count = productItem.quantity,
                shareQuantity = productItem.shareQuantity,
                style = itemStyle,
                isReadyTag = isReadyTag
            )
            Column(
                modifier = Modifier.padding(start = 12.dp, top = if (isReadyTag) 2.dp else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // When isWeightDishes is true, the weight and unit go in parentheses before
                    // the name, such as "(500g)" for weight 500 and unit "g".
                    if (BooleanUtils.isTrue(productItem.isWeightDishes)) {
                        Text(
                            text = "(${productItem.weight}${productItem.weightUnit})",
                            style = itemStyle.copy(
                                color = AppColors.weight(),
                                fontWeight = FontWeight.W500
                            )
                        )
                    }
                    Text(
                        text = productItem.name.toString(),
                        modifier = Modifier.widthIn(max = nameMaxWidth),
                        style = itemStyle.copy(
                            color = AppColorSet.textSecondary(),
                            fontWeight = FontWeight.W500
                        )
                    )
                    // weight(1f) gives the price all width left after the name, and TextAlign.End
                    // pins it to the right edge.
                    Text(
                        text = PriceFormatter.formatWithPrefix(productItem.dishesTotal),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 12.dp),
                        style = itemStyle.copy(
                            color = AppColorSet.textSecondary(),
                            fontWeight = FontWeight.W500
                        ),
                        textAlign = TextAlign.End,
                        maxLines = 1
                    )
                }
                val toppings = productItem.toppingList
                // The spec line comes before toppings whether or not any toppings exist;
                // ProductSpec hides itself when it has no attributes.
                ProductSpec(productItem, itemStyle)

                if (!toppings.isNullOrEmpty()) {
                    ProductToppingList(productItem)
                }
                productItem.giftCardInfoModel?.let {
                    GiftCard(it, itemStyle)
                }
                productItem.comboGroups?.let {
                    // An empty combo list is skipped here, so ProductComboView does not add its
                    // 6.dp top padding for nothing.
                    if (it.isNotEmpty())
                        ProductComboView(list = it, style = itemStyle)
                }
                productItem.specialDiscount?.let {
                    // The amount is formatted with a "-" prefix argument before it is passed down
                    // as plain text.
                    val amount = PriceFormatter.formatWithPrefix(it.amount, "-")
                    ProductDiscount(it.name, amount, discountMaxWidth)
                }
                val isTakeaway = BooleanUtils.isTrue(productItem.isTakeaway)
                ProductRemark(productItem.remark)
                // The takeaway tag is suppressed for gift-card items even when isTakeaway is true.
                ProductTag(
                    isTakeaway && productItem.giftCardInfoModel == null,
                    BooleanUtils.isTrue(productItem.isOpenPrice)
                )
                // A cancelled item never shows the ready tag, even if it is marked completed.
                ProductReadyTag(!productItem.isCanceled && BooleanUtils.isTrue(productItem.isCompleted))
            }
        }
        // The overlay is declared after the Row, so it draws on top of all item content.
        if (productItem.isCanceled) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(AppColors.cancelOverlay())
            )
        }
    }
}

/**
 * Shows the line quantity, either as a circular badge or as plain text. A share quantity, when
 * present, replaces count entirely.
 */
@Composable
fun ProductNum(
    count: Int,
    shareQuantity: ShareQuantity?,
    style: TextStyle,
    isReadyTag: Boolean = false
) {
    var num = count.toString()
    if (shareQuantity != null) {
        val tempShareQuantity = shareQuantity.simplified()
        // After simplification, a whole result prints as a number and anything else prints as a
        // fraction. For example, 4/2 gives "2", while 3/2 gives "3/2".
        if ((tempShareQuantity.numerator % tempShareQuantity.denominator) == 0) {
            val str =
                (tempShareQuantity.numerator / tempShareQuantity.denominator).toString()
            num = str
        } else {
            num = "${tempShareQuantity.numerator}/${tempShareQuantity.denominator}"
        }
    }
    // In badge mode, the number sits centered in a 24.dp circle filled with the primary color, in
    // white text.
    if (isReadyTag) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(AppColorSet.primary(), AppShapes.circle()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                num,
                style = style.copy(color = Color.White, fontWeight = FontWeight.W500)
            )
        }
    } else {
        Text(
            text = num,
            style = style.copy(
                color = AppColorSet.textSecondary(),
                fontWeight = FontWeight.W500
            ),
        )
    }
}

/**
 * Draws nothing when show is false. Otherwise the 4.dp spacer is added only together with the icon
 * and label row.
 */
@Composable
fun ProductReadyTag(show: Boolean) {
    if (!show) return
    Spacer(modifier = Modifier.height(4.dp))
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painterResource(R.drawable.ic_food_ready),
            contentDescription = null,
            modifier = Modifier
                .width(16.dp)
                .height(16.dp)
        )
        Text(
            stringResource(DeliveryR.string.delivery_order_type_ready),
            modifier = Modifier.padding(start = 4.dp),
            style = AppTypography.tag().copy(
                color = AppColorSet.tagText()
            )
        )
    }
}

/**
 * Per-item remark drawn in the same tinted box style as ProductDiscount. Null or empty remarks
 * draw nothing.
 */
@Composable
fun ProductRemark(remark: String?) {
    if (remark.isNullOrEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColorSet.surface(), AppShapes.small())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = remark,
            style = AppTypography.body().copy(color = AppColorSet.text(), lineHeight = 20.sp)
        )
    }
}

/**
 * Builds one attribute line joined by "   /   ". The order is: the duty-free label, then the SKU
 * name, then option value names, then priced need items. If nothing is collected, nothing is
 * drawn.
 */
@Composable
fun ProductSpec(
    item: DishesItemVO,
    itemStyle: TextStyle
) {
    val attrs = mutableListOf<String>()
    // The duty-free label needs both flags to be true; either flag alone adds nothing.
    if (BooleanUtils.isTrue(item.isInclusiveTax) && BooleanUtils.isTrue(item.isTaxFree)) {
        attrs.add(stringResource(R.string.common_duty_free))
    }
    // The SKU name shows only with a non-null skuId and when it is not one of the default names.
    // The original name is added, not the cleared result.
    item.skuName?.let { name ->
        if (item.skuId != null && name.clearDefaultSkuName().isNotEmpty()) {
            attrs.add(name)
        }
    }
    item.extraOptions?.let { extraOptions ->
        for (extraOption in extraOptions) {
            val values = extraOption.values
            // Null or empty value lists are skipped per option, so one empty option does not stop
            // the loop.
            if (values.isNullOrEmpty()) {
                continue
            }
            for (it in values) {
                it.name?.let { attrs.add(it) }
            }
        }
    }
    item.extraNeeding?.let { extraNeeds ->
        for (need in extraNeeds) {
            val values = need.values
            if (values.isNullOrEmpty()) {
                continue
            }
            for (it in values) {
                // This uses the same "name (price) x n" format as the combo attribute line, so the
                // two should stay in step.
                var name = "${it.name} (${PriceFormatter.formatWithPrefix(it.price)})"
                if ((it.quantity ?: 0) > 1) name += " x ${it.quantity}"
                attrs.add(name)
            }
        }
    }
    if (attrs.isEmpty()) return
    Row(
        modifier = Modifier.padding(top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(attrs.joinToString(separator = "   /   "), style = itemStyle.copy(color = AppColorSet.text()))
    }
}

/**
 * Draws nothing when neither tag applies.
 */
@Composable
fun ProductTag(hasTakeaway: Boolean, isOpenPrice: Boolean) {
    if (!hasTakeaway && !isOpenPrice) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        if (hasTakeaway) TakeawayTag()
        // The empty weighted Box takes up the free width. It keeps the open-price tag at the right
        // edge even when there is no takeaway tag.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {}
        if (isOpenPrice) OpenPriceTag()
    }
}

/**
 * Top-level topping list for an order item. It wraps the rows in a padded, spaced column and uses
 * the body style, so cancellation does not strike these rows through.
 */
@Composable
fun ProductToppingList(
    item: DishesItemVO
) {
    if (item.toppingList.isNullOrEmpty()) {
        return
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val toppings = item.toppingList.toExtraToppings()
        val buildingInfo = resolvePizzaBuildingInfo(toppings, item.pizzaBuildingInfo)
        val toppingInfo = getSelectToppingShowInfoList(toppings, buildingInfo)
        // A null building info gives 0, which hides the portion icons.
        val portionType = buildingInfo?.portion_type ?: 0
        toppingInfo.forEach {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 表示菜品有浇头规格
                if (portionType != 0) {
                    Row(
                        modifier = Modifier
                            .padding(top = 1.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        PortionIconView(it.portionIcon, color = AppColorSet.text())
                    }
                }
                Text(
                    text = it.text,
                    style = AppTypography.body().copy(color = AppColorSet.text())
                )
            }
        }
    }
}

/**
 * Whole-order remark, unlike ProductRemark, puts the notes label and a colon before the text and
 * uses the secondary text color.
 */
@Composable
fun ProductWholeRemark(remark: String?) {
    if (remark.isNullOrEmpty()) return
    // Clipping before background rounds the tinted area to the small shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.small())
            .background(AppColorSet.surface()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = "${stringResource(R.string.common_notes)}: $remark",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            style = AppTypography.body().copy(color = AppColorSet.textSecondary(), lineHeight = 20.sp)
        )
    }
}

@Composable
fun TakeawayTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.small())
            .background(AppColorSet.takeawayTagBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.print_takeaway),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColorSet.tagText()
        )
    }
}

/**
 * Returns an empty string when the lowercased receiver matches an entry in the fixed list, and
 * returns the receiver unchanged otherwise. Only the receiver is lowercased, so list entries must
 * already be lowercase to match.
 */
fun String.clearDefaultSkuName(): String {
    val defaultNames = listOf(
        "默认", "default", "bawaan",
        "ค่าเริ่มต้น", "varsayılan", "mặc định"
    )
    return if (defaultNames.contains(lowercase())) "" else this
}

/**
 *  加料列表转为 ExtraTopping 列表
 */
fun List<ExtraOptionVO>?.toExtraToppings(): List<ExtraTopping> {
    if (this == null) return emptyList()
    return this.map {
        // Null id and name become "", and null quantity and price become 0. The level and portion
        // fields are passed through unchanged, nulls included.
        ExtraTopping(
            values = it.values?.map { value ->
                Values(
                    id = value.id ?: "",
                    name = value.name ?: "",
                    quantity = value.quantity ?: 0,
                    price = value.price ?: 0L,
                    isDefaultLevel = value.isDefaultLevel,
                    levelName = value.levelName,
                    portion = value.portion
                )
            } ?: listOf()
        )
    }
}

/**
 * Shows the gift card text from getInfo in the caller's style, so a cancelled item strikes it
 * through.
 */
@Composable
fun GiftCard(item: GiftCardInfoModel, itemStyle: TextStyle) {
    Row(
        modifier = Modifier.padding(top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = item.getInfo(),
            style = itemStyle.copy(color = AppColorSet.text())
        )
    }
}

/**
 * Drawn at the right end of ProductTag, using its own background and text colors.
 */
@Composable
fun OpenPriceTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.small())
            .background(AppColorSet.openPriceTagBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.common_open_price),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColorSet.openPriceTagText()
        )
    }
}
