/*
 * Renders an order screen from an OrderCheckoutState: a header with the shop name and an
 * order-type badge, a scrolling list of dish rows with an optional order remark, and a footer with
 * fees and a total. The list's source depends on state. Paid orders list cart items
 * (ShopCartModel), with option text built by buildOpsText. Other orders list the order detail's
 * sub-orders: newSubOrders while refreshing, otherwise hisSubOrders. Screen2OrderBottom applies
 * the same three-way split to pick its footer lines and total. Setting a selected index in the
 * state scrolls the list to that item, after which the index is reset to -1.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.launch

import com.fensaren.export_db.entity.modifierDddOnsNeedingList
import com.fensaren.export_db.entity.modifierDddOnsOptionList
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter
import app.print2.toPrintLabel
import checkout.state.OrderCheckoutState
import theme.AppColors2
import theme.AppShapes
import ui.common.CommonDivider

/**
 * Draws one label/amount line of the footer. The label takes all width left over by the amount
 * through weight(1f), so a long label wraps while the amount stays pinned to the right edge.
 */
@Composable
fun CDSFeeView(name: String, fee: String) {
    Row(
        modifier = Modifier
            .padding(horizontal = getScaleValue(40).dp)
            .fillMaxWidth()
            .wrapContentWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = name,
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W400
            )
        )
        Text(
            text = fee,
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W600
            )
        )
    }
}
/**
 * Draws one dish row: name and quantity, a price column, an optional options line and an optional
 * one-line note box. Both the cart path and the sub-order path of Screen2Order call it with
 * already-formatted strings.
 */
@Composable
fun CDSOrderItemView(
    image: String,
    dishName: String,
    num: Int,
    dishPrice: String,
    ops: String,
    notes: String
) {
    Row(
        modifier = Modifier
            .padding(vertical = getScaleValue(20).dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Takes the width left after the fixed-width price text, so long dish names wrap
                // inside this column rather than pushing the price aside.
                Text(
                    modifier = Modifier
                        .weight(1f),
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = getScaleValue(16).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(dishName)
                        }
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.textAccent(),
                                fontSize = getScaleValue(16).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            // The quantity is a second span in the same Text, so it flows right
                            // after the name in the accent colour; for dishName "Soup" and num 2
                            // the text reads "Soup ×2".
                            append(" ×$num")
                        }
                    }
                )
                // A fixed width keeps prices right-aligned in one column across all rows, whatever
                // the length of the name.
                Text(
                    modifier = Modifier.width(getScaleValue(180).dp),
                    text = dishPrice,
                    textAlign = TextAlign.End,
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W600
                    )
                )
            }
            // An empty ops string means nothing was selected, so the line and its top padding are
            // left out entirely.
            if(ops.isNotEmpty()){
                Text(
                    modifier = Modifier
                        .padding(top = getScaleValue(16).dp),
                    text = ops,
                    style = TextStyle(
                        color = AppColors2.textSecondary(),
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W400
                    )
                )
            }

            //remark
            if(notes.isNotEmpty()){
                // The background is applied before the inner padding, so the tinted shape covers
                // the padding too. heightIn keeps the box at least 40 scaled units tall even for
                // very short notes.
                Box(
                    modifier = Modifier
                        .padding(top = getScaleValue(16).dp)
                        .heightIn(min = getScaleValue(40).dp)
                        .fillMaxWidth()
                        .background(AppColors2.remarkBackground(), shape = AppShapes.remarkShape())
                        .padding(horizontal = getScaleValue(12).dp, vertical = getScaleValue(6).dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Notes are cut to a single line with an ellipsis, so a long note never makes
                    // the row taller.
                    Text(
                        text = notes,
                        style = TextStyle(
                            color = AppColors2.textPrimary(),
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
/**
 * Builds the whole screen as a Column: the header row, a divider, the weighted list and then the
 * footer from Screen2OrderBottom.
 */
@Composable
fun Screen2Order(state: OrderCheckoutState) {
    // Kept across recompositions so the scroll position survives redraws and can be driven by the
    // selected-index effect below.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    
    // 监听选中的 index 变化，自动滚动到该位置
    LaunchedEffect(state.getSelectedIndex()) {
        // A negative index means no scroll is pending. Resetting to -1 changes the effect's key
        // and relaunches it, and this guard then makes that second run do nothing.
        if (state.getSelectedIndex() >= 0) {
            scope.launch {
                // The scroll runs in the remembered scope, not in the effect's own coroutine. The
                // index counts lazy items: one per cart entry when paid, otherwise one per dish
                // across all sub-orders in order.
                listState.scrollToItem(state.getSelectedIndex())
                // 滚动完成后重置选中的 index
                state.setSelectedIndex(-1)
            }
        }
    }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The label and the name appear only when a shop name exists. The label has all its
            // spaces removed and ":" appended, so a resource text "A B" would show as "AB:".
            if (state.getShopName().isNotEmpty()) {
                Text(
                    text = stringResource(R.string.call_waiter_request_help_one).replace(
                        " ",
                        ""
                    ) + ":",
                    style = TextStyle(
                        color = AppColors2.textLabel(),
                        fontSize = getScaleValue(32).sp,
                        fontWeight = FontWeight.W500
                    )
                )
                Text(
                    text = " ${state.getShopName()}",
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(32).sp,
                        fontWeight = FontWeight.W600
                    )
                )
            }
            // Takes up all the free width, pushing the order-type badge to the right end of the
            // header.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .border(
                        width = 2.dp,
                        color = AppColors2.divider(),
                        shape = RoundedCornerShape(getScaleValue(26).dp)
                    )
                    .width(getScaleValue(172).dp)
                    .height(getScaleValue(54).dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Only the payType values "dine_in" and "in-store" pick the dine-in icon. Any
                // other value, including an empty one, shows the takeaway icon.
                Image(
                    painter = painterResource(
                        if (state.getPayType() == "dine_in" || state.getPayType() == "in-store") R.drawable.ic_cds_dine_in
                        else R.drawable.ic_cds_takeaway
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(getScaleValue(32).dp),
                    contentScale = ContentScale.Crop
                )
                // The badge text comes from the same raw payType string through toPrintLabel.
                Text(
                    text = state.getPayType().toPrintLabel(),
                    modifier = Modifier.padding(start = getScaleValue(8).dp),
                    style = TextStyle(
                        color = AppColors2.textSecondary(),
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        CommonDivider(color = AppColors2.divider())
        // weight(1f) gives the list only the height between the header and the footer, so the
        // footer stays visible and the list scrolls.
        LazyColumn (
            modifier = Modifier
                .padding(start = getScaleValue(40).dp, end = getScaleValue(40).dp)
                .weight(1f),
            state = listState
        ) {
            // Once paid, rows come from the local cart rather than from the order detail.
            if (state.isPaid()) {
                state.getCartItems().forEach {model ->
                    item {
                        CDSOrderItemView(
                            model.dishModel.img.orEmpty(),
                            model.dishModel.name,
                            model.saleNum.value,
                            PriceFormatter.formatWithCurrency(model.getItemPrice()),
                            buildOpsText(model),
                            model.remark.value
                        )
                        // The divider sits inside the same lazy item as its row, so a row and its
                        // divider count as one index for scrollToItem.
                        CommonDivider(color = AppColors2.itemDivider())
                    }
                }
            } else {
                // When the detail is null, no dish rows are listed and only the remark (if any)
                // appears.
                val detail = state.getOrderDetail().value
                // The refreshing case shows only the new sub-orders. The footer's total in that
                // case sums these same rows.
                val subOrders = if (state.isRefreshing()) {
                    detail?.newSubOrders
                } else {
                    detail?.hisSubOrders
                }

                subOrders?.forEach { model ->
                    model.dishesItems?.forEach { item ->
                        val builder = StringBuilder()
                        // A spec name that is blank or a default label is left out, so the options
                        // text starts with the first option instead.
                        if (!LocaleHelper.isDefaultLabel(item.spec.name) && item.spec.name.isNotBlank()) {
                            builder.append(item.spec.name)
                        }
                        // A " / " goes before every entry except the very first one in the
                        // builder. Spec "Large", options "A", "B" and needing "C" give "Large / A
                        // / B / C"; with no spec they give "A / B / C".
                        item.extraOptions?.forEachIndexed { index, it ->
                            if (index > 0 || builder.isNotEmpty()) builder.append(" / ")
                            builder.append(it.name)
                        }
                        // The index restarts at 0 here, but the isNotEmpty check still adds a
                        // separator when options or a spec came before.
                        item.extraNeedings?.forEachIndexed { index, it ->
                            if (index > 0 || builder.isNotEmpty()) builder.append(" / ")
                            builder.append(it.name)
                        }

                        item {
                            CDSOrderItemView(
                                item.imgs?.takeIf { it.isNotEmpty() }?.get(0) ?: "",
                                item.spuName,
                                item.quantity,
                                PriceFormatter.formatWithCurrency(item.fare?.sub_total ?: 0L),
                                builder.toString(),
                                item.remark ?: ""
                            )
                            CommonDivider(color = AppColors2.itemDivider())
                        }
                    }
                }
            }

            // The order-level remark is always the last lazy item, after all dish rows, whichever
            // data source filled the list.
            if (state.getRemark().isNotEmpty()) {
                item {
                    // This end padding adds to the list's own 40-unit side padding, so the remark
                    // box is narrower than the dish rows.
                    Box(
                        modifier = Modifier
                            .padding(
                                top = getScaleValue(24).dp,
                                end = getScaleValue(40).dp
                            )
                            .heightIn(min = getScaleValue(44).dp)
                            .fillMaxWidth()
                            .background(AppColors2.remarkBackground(), shape = AppShapes.remarkShape())
                            .padding(horizontal = getScaleValue(12).dp, vertical = getScaleValue(12).dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = state.getRemark(),
                            style = TextStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = getScaleValue(16).sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                }
            }
        }

        Screen2OrderBottom(state)
    }
}
/**
 * Shows the fee breakdown only for orders that are neither paid nor refreshing. The divider and
 * the total row are shown in every state.
 */
@Composable
fun Screen2OrderBottom(state: OrderCheckoutState) {
    if (!state.isPaid() && !state.isRefreshing()) {
        val detail = state.getOrderDetail().value
        // A null at any step of the chain counts as 0, so the subtotal and service fee lines show
        // a zero amount before the detail arrives.
        val serviceFee = detail?.fare?.service_fee?.amount ?: 0L
        val dinesTotal = detail?.fare?.dishes_total ?: 0L
        CDSFeeView(
            stringResource(R.string.print_report_sub_total),
            PriceFormatter.formatWithCurrency(dinesTotal)
        )
        Spacer(Modifier.height(getScaleValue(16).dp))
        CDSFeeView(
            stringResource(R.string.new_print_service_fee),
            PriceFormatter.formatWithCurrency(serviceFee)
        )

        // Tax is the sum of payable_amount over all dishes_taxes entries; entries with a null
        // amount are skipped, so amounts 120 and 35 give 155.
        var tax = 0L
        detail?.fare?.dishes_taxes?.forEach {
            it.payable_amount?.let { amount ->
                tax += amount.toLong()
            }
        }
        // The tax line waits for the detail-loaded flag, so a zero tax is not shown while loading,
        // unlike the subtotal and service fee above.
        if (state.getDetailLoaded().value) {
            Spacer(Modifier.height(getScaleValue(16).dp))
            CDSFeeView(
                stringResource(R.string.new_print_tax),
                PriceFormatter.formatWithCurrency(tax)
            )
        }

        val packageFee = detail?.fare?.package_fee ?: 0L
        // The packing fee line appears only for a non-zero amount, including when the detail is
        // missing.
        if (packageFee != 0L) {
            Spacer(Modifier.height(getScaleValue(16).dp))
            CDSFeeView(
                stringResource(R.string.new_print_packing_fee),
                PriceFormatter.formatWithCurrency(packageFee)
            )
        }
        Spacer(Modifier.height(getScaleValue(16).dp))
    }
    CommonDivider(color = AppColors2.divider())
    Row(
        modifier = Modifier
            .padding(horizontal = getScaleValue(40).dp)
            .fillMaxWidth()
            .height(getScaleValue(96).dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The label reads "unpaid" in exactly the state where the breakdown above is shown, and
        // "total" otherwise.
        Text(
            stringResource(
                if (!state.isPaid() && !state.isRefreshing())
                    R.string.common_unpaid
                else
                    R.string.common_total
            ),
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600
            )
        )
        // The amount follows the same branches as the list. Paid sums the cart prices, unpaid uses
        // the detail's unpaid_total, and refreshing sums every dish sub_total in newSubOrders.
        // Sub-orders with dishes of 500 and 300 plus 200 give 1000. Any null counts as 0.
        Text(
            text = PriceFormatter.formatWithCurrency(
                when {
                    state.isPaid() -> {
                        state.getCartItems().sumOf { it.getItemPrice() }
                    }
                    !state.isRefreshing() -> {
                        state.getOrderDetail().value?.fare?.unpaid_total ?: 0L
                    }
                    else -> {
                        state.getOrderDetail().value?.newSubOrders?.sumOf { subOrder ->
                            subOrder.dishesItems?.sumOf { item ->
                                item.fare?.sub_total ?: 0L
                            } ?: 0L
                        } ?: 0L
                    }
                }
            ),
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600
            )
        )
    }
}

/**
 * Builds the " / "-joined options text for a cart item in this order: spec names, then option
 * values, then needing values. The selections hold indexes into the dish model's lists, not names.
 */
private fun buildOpsText(shopCartModel: ShopCartModel): String {
    val sb = StringBuilder()
    var hasAny = false

    shopCartModel.selectSkuAttributes.forEach { skuAttr ->
        val specName = shopCartModel.dishModel.sku_list?.getOrNull(skuAttr)?.spec?.name.orEmpty()
        if (!LocaleHelper.isDefaultLabel(specName) && specName.isNotBlank()) {
            // hasAny puts separators only between spec names, never before the first one.
            if (hasAny) sb.append(" / ")
            sb.append(specName)
            hasAny = true
        }
    }

    var firstOpt = true
    // For each selected option id, the dish's option list is scanned for a matching id. A list
    // holding that id twice would add its values twice.
    shopCartModel.selectExtraOptionMap.forEach { (optionId, list) ->
        shopCartModel.dishModel.modifierDddOnsOptionList().forEach { extraModel ->
            if (extraModel.id == optionId) {
                // Each pair's first value indexes the option's values; an index outside the list
                // adds nothing.
                list.forEach { pair ->
                    extraModel.values?.getOrNull(pair.first)?.let {
                        // The first option gets a separator only when spec text is already
                        // present; every later option always gets one.
                        if (firstOpt && sb.isNotEmpty()) sb.append(" / ")
                        if (!firstOpt) sb.append(" / ")
                        sb.append(it.name)
                        firstOpt = false
                    }
                }
            }
        }
    }

    var firstNeed = true
    shopCartModel.selectExtraNeedingMap.forEach { (needingId, list) ->
        shopCartModel.dishModel.modifierDddOnsNeedingList().forEach { extraModel ->
            if (extraModel.id == needingId) {
                list.forEach { pair ->
                    extraModel.values?.getOrNull(pair.first)?.let {
                        // firstNeed is tracked apart from firstOpt, so the first needing still
                        // gets a separator after specs or options, as in "Large / A / C".
                        if (firstNeed && sb.isNotEmpty()) sb.append(" / ")
                        if (!firstNeed) sb.append(" / ")
                        sb.append(it.name)
                        firstNeed = false
                    }
                }
            }
        }
    }
    // Returns "" when nothing resolves to a name, which makes CDSOrderItemView leave out the
    // options line.
    return sb.toString()
}
