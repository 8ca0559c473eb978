/*
 * Renders one shopping-cart row that can be swiped left to reveal and trigger deletion, plus the
 * indented detail blocks drawn under the dish line. NewShopCartListItemView stacks a detail column
 * and a delete layer in one 400dp box, and both are moved sideways by a shared SwipeableState.
 * Clicks, removal and gift-card results are handed to OrderBaseViewModel. NewDishSelectedDisplay,
 * NewDishComboView and NewDishGiftCardInfoView each draw one optional block under the header row:
 * options and toppings, combo sub-items, or gift-card info. The view model's swipe-reset and
 * show-swipe-content flags are read and written here, so code elsewhere that sets them changes how
 * these rows behave.
 */
package com.fensaren.module_order.common.view

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.Text
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.getInfo
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_common.ext.click
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_common.ui.view.PortionIconView
import com.fensaren.module_common.utils.NumberUtils
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.getPizzaModifierShowText
import com.fensaren.module_order.common.model.getPizzaToppingShowLines
import com.fensaren.module_order.common.model.getSelectExtraOptionsShowText
import com.fensaren.module_order.common.model.getSelectShopCartProductModels
import com.fensaren.module_order.common.model.getToppingShowLines
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import util.isTrue
import kotlin.math.roundToInt

import theme.AppColorSet
import theme.AppShapes
import theme.AppTypography

/**
 * NewShopCartListItemView
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun NewShopCartListItemView(shopCartModel: ShopCartModel, viewModel: OrderBaseViewModel, showDivider: Boolean = true) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // 锚点参数
    val swipeWidth = with(density) { 320.dp.toPx() }
    // Three anchors map swipe offset to state: offset 0 is state 0 (fully swiped, item deleted),
    // 320dp is state 1 (80dp of the delete layer shown) and 400dp is state 2 (resting). The detail
    // column is drawn at offset minus 400dp and the delete layer at the offset itself. At rest the
    // column therefore sits at x=0 and the delete layer starts at x=400dp, just past the box; at
    // state 1 the column moves to -80dp and the delete layer to 320dp.
    val cancelWidth = with(density) { 400.dp.toPx() }

    // 高度状态
    val heightState = remember { mutableStateOf(0.dp) }

    // swipe anchors
    val anchors = mapOf(
        0f to 0,
        swipeWidth to 1,
        cancelWidth to 2
    )

    // Holds this row's swipe state under stableKey; the map is remembered at this call site, so it
    // lives as long as the row stays in the composition.
    val offsetMap = remember { mutableStateMapOf<String, SwipeableState<Int>>() }
    // Keyed on the view model's reset flag: when it is raised, the stored swipe states are
    // dropped. Writing false afterwards re-runs the effect once with false, which only writes
    // false again.
    val swipeReset = viewModel.swipeResetFlag().value
    LaunchedEffect(swipeReset) {
        if (swipeReset) {
            offsetMap.clear()
        }
        viewModel.swipeResetFlag().value = false
    }

    // 使用稳定的key确保swipeState在组件重构时也能保持状态
    val stableKey = "${shopCartModel.dishModel.id}_${System.identityHashCode(shopCartModel)}"
    // The key joins the dish id with the identity hash of this ShopCartModel object, so two cart
    // lines of the same dish get separate entries and a replaced model object gets a new one.
    var swipeState = offsetMap[stableKey]
    if (swipeState == null) {
        // New rows start at anchor 2, the resting position with the delete layer fully off to the
        // right.
        swipeState = rememberSwipeableState(initialValue = 2)
        offsetMap[stableKey] = swipeState
    }

    // 滑动到底时移除该项
    LaunchedEffect(swipeState.currentValue) {
        if (swipeState.currentValue == 0) {
            // Reaching anchor 0 means the row was dragged the full 400dp; after composition the
            // stored state is dropped, the highlight flag is cleared and the view model removes the
            // item.
            offsetMap.remove(stableKey)
            viewModel.showSwipeContent().value = false
            viewModel.removeShopCartModel(shopCartModel)
        }
    }
    
    // Check if this item should show swipe content
    val shouldShowSwipeContent = viewModel.showSwipeContent().value && viewModel.swipeShopCartModel() == shopCartModel
    
    // The gift-card screen returns its result through this launcher to onGiftCardResult;
    // selectGiftCardItem is always called on the row just before the launcher starts.
    val giftLaunch = rememberLauncherForActivityResult(
        contract = GiftCardResultContract(),
        onResult = {result->
            viewModel.onGiftCardResult(result)
        },
    )

    // Both layers fill the 400dp box and overlap, separated only by their offsets. With a 0.5
    // fractional threshold, a released drag settles on whichever neighbouring anchor it has passed
    // halfway to. The column gets the selected background only while showSwipeContent is on and
    // this model is the view model's swipeShopCartModel. Its onSizeChanged reports the size inside
    // the 10dp vertical padding, so 20dp is added back: 60dp of content gives the delete layer
    // 80dp, matching the column's full height.
    Box(
        modifier = Modifier
            .width(400.dp)
            .wrapContentHeight()
            .swipeable(
                state = swipeState,
                anchors = anchors,
                orientation = Orientation.Horizontal,
                thresholds = { _, _ -> FractionalThreshold(0.5f) },
            )
            .click {
                // A row with gift-card info launches the gift-card screen with type
                // GiftCardTypeModifyReload and that single info as its history list; the !! rests
                // on the null check just above.
                if (shopCartModel.giftCardInfoModel.value != null) {
                    viewModel.selectGiftCardItem(shopCartModel)
                    giftLaunch.launch(GiftCardRequestModel(type = "GiftCardTypeModifyReload", historyList = listOf(shopCartModel.giftCardInfoModel.value!!)))
                } else {
                    // Every row without gift-card info goes to the view model's general click
                    // handler.
                    viewModel.onShopCartItemClick(shopCartModel)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // 滑动内容部分
        Column(
            modifier = Modifier
                .offset { IntOffset((swipeState.offset.value - cancelWidth).roundToInt(), 0) }
                .fillMaxWidth()
                .background(if (shouldShowSwipeContent) AppColorSet.selectedBackground() else Color.White)
                .padding(horizontal = 20.dp)
                .padding(vertical = 10.dp)
                .onSizeChanged { heightState.value = with(density) { it.height.toDp() } + 20.dp },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Quantity badge: saleNum sits in a fixed 20dp box, and text wider than that is
                // cut off by the clip.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(AppShapes.rounded()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = shopCartModel.saleNum.value.toString(),
                        style = AppTypography.body().copy(color = AppColorSet.textPrimary()))
                }
                Spacer(Modifier.size(12.dp))
                // The name takes the width left between the 20dp badge plus 12dp spacer and the
                // 112dp price column, but never more than 248dp.
                Row(
                    modifier = Modifier
                        .widthIn(max = 248.dp)
                        .heightIn(min = 20.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weighted dishes get an accent-coloured prefix before the name. The weight is
                    // rounded to weightPrecision() digits and formatted, followed directly by
                    // weight_unit in parentheses and a space.
                    val nameAnnotated = buildAnnotatedString {
                        if (shopCartModel.dishModel.is_weight_dishes.isTrue()) {
                            withStyle(SpanStyle(color = AppColorSet.textAccent(), fontSize = AppTypography.body().fontSize, fontWeight = AppTypography.body().fontWeight)) {
                                append("(${NumberUtils.formatDecimal(NumberUtils.toDecimal(shopCartModel.weight.value, NumberUtils.weightPrecision()).toDouble(), NumberUtils.weightPrecision())}${shopCartModel.dishModel.weight_unit}) ")
                            }
                        }
                        withStyle(SpanStyle(color = AppColorSet.textPrimary(), fontSize = AppTypography.body().fontSize, fontWeight = AppTypography.body().fontWeight)) {
                            append(shopCartModel.dishModel.name)
                        }
                    }
                    Text(text = nameAnnotated, textAlign = TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }

                // The price column has a fixed 112dp width and one line, so a long price is
                // ellipsised rather than squeezing the name.
                Row(
                    modifier = Modifier.width(112.dp).height(20.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = NumberUtils.formatPrice(shopCartModel.getItemPrice()),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.body().copy(color = AppColorSet.textPrimary())
                    )
                }
            }

            // The 32dp inset shared by all detail blocks equals the 20dp badge plus the 12dp
            // spacer, so the blocks start under the dish name. This test also accepts a non-empty
            // selectToppingToppingMap, which the first-row check inside NewDishSelectedDisplay
            // ignores. An item with only that map gets the block without its options row.
            if (shopCartModel.getSelectExtraOptionsShowText().isNotEmpty() || shopCartModel.selectToppingModifierMap.isNotEmpty() || shopCartModel.dishModel.is_open_price == true || shopCartModel.selectToppingToppingMap.isNotEmpty()) {
                NewDishSelectedDisplay(width = 32.dp, model = shopCartModel)
            }

            // Combo dishes list their chosen sub-products; that view draws nothing when none are
            // selected.
            if (shopCartModel.dishModel.isCombo()) {
                NewDishComboView(width = 32.dp, model = shopCartModel)
            }

            // Gift-card rows show the card's info text at the same inset as the other blocks.
            shopCartModel.giftCardInfoModel.value?.let { giftCardModel ->
                NewDishGiftCardInfoView(width = 32.dp, model = giftCardModel)
            }

            // Remarks that are empty or whitespace only are hidden, and shown remarks are cut at
            // four lines.
            if (shopCartModel.remark.value.isNotBlank()) {
                Row(
                    modifier = Modifier
                        .padding(start = 32.dp, top = 6.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentHeight()
                            .background(AppColorSet.remarkBackground(), AppShapes.rounded()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = shopCartModel.remark.value,
                            modifier = Modifier
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            style = AppTypography.caption().copy(color = AppColorSet.textSecondary()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4
                        )
                    }
                }
            }

            // Takeaway items get a tag below any remark.
            if (shopCartModel.isTakeAway.value) {
                Text(
                    text = stringResource(id = R.string.end_takeaway),
                    modifier = Modifier
                        .padding(start = 32.dp)
                        .padding(top = 6.dp)
                        .background(AppColorSet.takeawayBackground(), AppShapes.rounded())
                        .padding(vertical = 4.dp)
                        .padding(horizontal = 12.dp),
                    style = AppTypography.tag().copy(color = AppColorSet.takeawayText())
                )
            }
        }

        // 删除按钮
        Box(
            modifier = Modifier
                .offset { IntOffset(swipeState.offset.value.roundToInt(), 0) }
                .fillMaxWidth()
                .height(heightState.value)
                .background(AppColorSet.deleteBackground())
                .click {
                    // Tapping the revealed strip removes the item at once, using the same two
                    // view-model calls as a full swipe.
                    viewModel.showSwipeContent().value = false
                    viewModel.removeShopCartModel(shopCartModel)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // While the swipe heads to anchor 1, the icon sits 28dp from the layer's left edge,
            // which centres the 24dp icon in the 80dp strip (28 + 24 + 28). Heading to any other
            // anchor, it is centred in the full layer.
            Image(
                painter = painterResource(id = R.drawable.ic_delete_2),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = if (swipeState.targetValue == 1) 28.dp else 0.dp)
                    .size(24.dp)
                    .align(if (swipeState.targetValue == 1) Alignment.CenterStart else Alignment.Center)
            )
        }

        // The divider has no offset, so it stays in place along the bottom while both layers
        // slide.
        if (showDivider) {
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(start = 20.dp),
                color = AppColorSet.divider()
            )
        }
    }
}

/**
 * Shows an options line with an optional open-price tag, then one line per topping, all inset by
 * width and spaced 6dp apart.
 */
@Composable
public fun NewDishSelectedDisplay(width: Dp, model: ShopCartModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = width, top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (model.getSelectExtraOptionsShowText().isNotEmpty() || model.selectToppingModifierMap.isNotEmpty() || model.dishModel.is_open_price == true) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Pizza builder dishes summarise their modifiers with getPizzaModifierShowText,
                // and other dishes use the extra-options text. That text can be empty when the row
                // is shown only for modifiers or open price.
                Text(
                    text = if (model.dishModel.isPizzaBuilder()) model.getPizzaModifierShowText() else model.getSelectExtraOptionsShowText(),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.caption().copy(color = AppColorSet.textSecondary())
                )
                // The open-price tag sits at the row's end, after the text that takes the
                // remaining weight.
                if (model.dishModel.is_open_price == true) {
                    Text(
                        text = stringResource(id = R.string.common_open_price),
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .background(AppColorSet.tagBackground(), AppShapes.rounded())
                            .padding(vertical = 4.dp)
                            .padding(horizontal = 12.dp),
                        style = AppTypography.tag().copy(color = AppColorSet.tagText()),
                    )
                }
            }
        }

        val lines = model.getToppingShowLines()
        val pricingRule = model.dishModel.template_pricing_rule?.let { it }
        // A missing pricing rule counts as portion_type 0. Any nonzero type puts a portion icon,
        // set 1dp lower, before every topping line.
        val showPortionIconForAll = (pricingRule?.portion_type ?: 0) != 0
        lines.forEach { line ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (showPortionIconForAll) Arrangement.spacedBy(4.dp) else Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                if (showPortionIconForAll) {
                    Row(
                        modifier = Modifier.padding(top = 1.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        PortionIconView(
                            portion = line.portion,
                            color = AppColorSet.textSecondary()
                        )
                    }
                }
                Text(
                    text = line.text,
                    style = AppTypography.caption().copy(color = AppColorSet.textSecondary())
                )
            }
        }
    }
}

/**
 * Lists each selected combo sub-product by name, with its options after an arrow icon and, for
 * pizza builder sub-products, its topping lines; nothing is drawn when no product is selected.
 */
@Composable
public fun NewDishComboView(width: Dp, model: ShopCartModel) {
    val selectModel = model.getSelectShopCartProductModels()
    if (selectModel.isNotEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = width, top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            selectModel.forEach { item ->
                val isPizzaBuilderItem = item.product.isPizzaBuilder()
                val optionText = item.getSelectExtraOptionsShowText()
                // Only pizza builder sub-products produce topping lines; others get an empty list,
                // so the block below is skipped.
                val lines = if (isPizzaBuilderItem) item.getPizzaToppingShowLines() else emptyList()
                // Quantities above one are appended as a multiplier, so saleNum 3 gives "Name ×3"
                // while 1 gives plain "Name".
                val num = if (item.saleNum.value > 1) {
                    " ×${item.saleNum.value}"
                } else {
                    ""
                }

                Text(text ="${item.product.name}${num}", modifier = Modifier.fillMaxWidth(), style = AppTypography.caption().copy(color = AppColorSet.textSecondary()))

                if (optionText.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_combo_arrow),
                            contentDescription = null,
                            modifier = Modifier
                                .width(16.dp)
                                .height(16.dp)
                        )
                        Text(
                            text = optionText,
                            style = AppTypography.caption().copy(color = AppColorSet.textSecondary())
                        )
                    }
                }

                if (lines.isNotEmpty()) {
                    val pricingRule = item.product.template_pricing_rule?.let { it }
                    // Portion icons follow the sub-product's own pricing rule, not the combo
                    // dish's.
                    val showPortionIconForAll = (pricingRule?.portion_type ?: 0) != 0
                    // The 26dp inset equals the 16dp arrow plus 10dp spacing, so topping lines
                    // start under the option text.
                    Column(
                        modifier = Modifier.padding(start = 26.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        lines.forEach { line ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = if (showPortionIconForAll) Arrangement.spacedBy(4.dp) else Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                if (showPortionIconForAll) {
                                    Row(
                                        modifier = Modifier.padding(top = 1.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        PortionIconView(
                                            portion = line.portion,
                                            color = AppColorSet.textSecondary()
                                        )
                                    }
                                }
                                Text(
                                    text = line.text,
                                    style = AppTypography.caption().copy(color = AppColorSet.textSecondary())
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the gift card's getInfo text as one weighted line, inset by width.
 */
@Composable
public fun NewDishGiftCardInfoView(width: Dp, model: GiftCardInfoModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = width, top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = model.getInfo(),
            modifier = Modifier.weight(1f),
            style = AppTypography.caption().copy(color = AppColorSet.textSecondary())
        )
    }
}
