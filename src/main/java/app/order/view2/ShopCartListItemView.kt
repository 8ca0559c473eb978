/*
 * Draws one shopping-cart row in Compose that can be swiped left to delete.
 * NewShopCartListItemView keeps a SwipeableState per cart model in a remembered map. It shifts the
 * content column and a delete strip by the same swipe offset, and calls viewModel.removeCartItem
 * when the swipe settles on anchor 0 or the strip is tapped. It reads the dialog flags and
 * editingCartModel from the view model to highlight the row under edit, and drops swipe state when
 * isCartCleared turns true. NewDishSelectedDisplay draws the option text and the open-price tag;
 * selectedDishDisplayRestart only forwards to it.
 */
package app.order.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Text
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.getSelectExtraOptionsShowText
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import kotlin.math.roundToInt

/**
 * The option text takes weight 1f, so it wraps inside the leftover width and pushes the open-price
 * tag to the row's end; the tag shows only when is_open_price is exactly true, so a null flag
 * hides it.
 */
@Composable
fun NewDishSelectedDisplay(shopCartModel: ShopCartModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Selected options text
        Text(
            modifier = Modifier.weight(1f),
            text = shopCartModel.getSelectExtraOptionsShowText(),
            style = AppTypography.body().copy(color = AppColors.secondaryText())
        )

        // Open price label
        if (shopCartModel.dishModel.is_open_price == true) {
            Text(
                text = stringResource(id = R.string.common_open_price),
                modifier = Modifier
                    .padding(start = 16.dp)
                    .background(AppColors.openPriceBackground(), AppShapes.cornerShape())
                    .padding(vertical = 4.dp, horizontal = 12.dp),
                style = AppTypography.label().copy(color = AppColors.openPriceText())
            )
        }
    }
}

// Shop cart list item view
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NewShopCartListItemView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    showDivider: Boolean = true
) {

    // Swipeable anchors are in pixels, so the dp distances are converted here; at density 2.0, for
    // example, 320.dp becomes 640f and 400.dp becomes 800f.
    val density = LocalDensity.current
    rememberCoroutineScope()
    // The two anchors differ by 80.dp, which is how much of the delete strip is revealed when the
    // row rests on the middle anchor.
    val halfExpandedPx: Float = with(density) { 320.dp.toPx() }
    val fullExpandedPx: Float = with(density) { 400.dp.toPx() }

    // Swipe states using Material SwipeableState
    val statesMap = remember { mutableStateMapOf<ShopCartModel, SwipeableState<Int>>() }

    // Starts at 0.dp, so the delete strip has no height until the content column reports its first
    // measured size.
    var delBtnHeight by remember { mutableStateOf(0.dp) }

    // Observe cart cleared event to reset all swipe states
    LaunchedEffect(viewModel.isCartCleared.value) {
        // Emptying the map makes the lookup below miss and build a fresh state starting at anchor
        // 2, so no row stays swiped open after the cart is cleared.
        if (viewModel.isCartCleared.value) {
            statesMap.clear()
        }
        // The flag is reset whether or not it was set, which consumes the event; the effect then
        // relaunches with key false and does nothing.
        viewModel.isCartCleared.value = false
    }

    // Track swipe state for each checkout item
    val state = statesMap[shopCartModel] ?: run {
        // Initial value 2 is the rightmost anchor (offset equals fullExpandedPx), where the
        // content sits unshifted and the delete strip is pushed just past the right edge.
        val newState = rememberSwipeableState(initialValue = 2)
        statesMap[shopCartModel] = newState
        newState
    }
    // handle swipe to delete
    if(state.currentValue == 0){ // move to del state
        // Settling on anchor 0 means the row was swiped fully left; the map entry is dropped first
        // so a reused model would start unswiped, then the price dialog is closed and the item is
        // removed.
        statesMap.remove(shopCartModel)
        viewModel.isPriceDialogShown.value = false
        viewModel.removeCartItem(shopCartModel)
    }

    // Highlighting needs both conditions: one of the two edit dialogs is open and the model being
    // edited equals this row's model.
    val isBeingEdited = (viewModel.isPriceDialogShown.value || viewModel.isSkuDialogShown.value) &&
            viewModel.editingCartModel == shopCartModel

    // The fixed 400.dp width equals fullExpandedPx, so at anchor 2 the strip lies exactly
    // off-screen; with a 0.5 threshold, releasing from 800f at 700f passes the midpoint 720f
    // toward 640f and snaps to anchor 1. A tap opens the dish dialog.
    val swipeable = Modifier.width(400.dp)
        .wrapContentHeight()
        .swipeable(
            state = state,
            anchors = mapOf(
                0f to 0, // left
                halfExpandedPx to 1, // center
                fullExpandedPx to 2 // right edge
            ),
            orientation = Orientation.Horizontal,
            thresholds = { _, _ -> FractionalThreshold(0.5f) }
        )
        .clickableNoIndication(onClick = {
            viewModel.showDishDialog(shopCartModel)
        })


    // Main cart item content
    Box(modifier = swipeable, contentAlignment = Alignment.Center) {
        // The column is offset by state.offset minus fullExpandedPx: at anchor 2 (800f) that is 0,
        // at anchor 1 (640f) it is -160px, i.e. -80.dp, and at anchor 0 the content slides fully
        // off to the left.
        Column(
            modifier = Modifier
                .offset {
                    IntOffset(
                        (state.offset.value - fullExpandedPx).roundToInt(),
                        0
                    )
                }
                .fillMaxWidth()
                .background(
                    if (isBeingEdited) AppColors.selectedBackground() else Color.White
                )
                .padding(horizontal = 20.dp) // Controls left/right margins
                .padding(vertical = 10.dp)   // Controls top/bottom margins
                .onSizeChanged {
                    // onSizeChanged sits after both padding modifiers, so it reports only the
                    // inner content height; adding the 10.dp top and bottom padding back makes the
                    // strip as tall as the whole row, e.g. 60.dp of content gives an 80.dp strip.
                    delBtnHeight =
                        with(density) { it.height.toDp() } + 20.dp // padding = 10dp + 10dp
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Main row with quantity, name, and price
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Quantity badge
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(AppShapes.cornerShape()), contentAlignment = Alignment.Center
                ) {
                    // Shows the current quantity from saleNum, re-read on each recomposition.
                    Text(
                        text = "${shopCartModel.saleNum.value}",
                        style = AppTypography.title().copy(color = AppColors.primaryText())
                    )
                }

                // The 20.dp badge plus this 12.dp spacer equals the 32.dp start padding used by
                // the option, remark and takeaway rows, so those rows line up under the name.
                Spacer(modifier = Modifier.size(12.dp))

                // Name (weight/name) with ellipsis
                Row(
                    modifier = Modifier
                        .widthIn(max = 248.dp)
                        .heightIn(min = 20.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // For weighed dishes an accent-colored prefix of "(", the formatted weight,
                    // the unit and ") " comes before the name; both spans share the title size and
                    // weight, and the text is cut to two lines with an ellipsis.
                    Text(
                        text = buildAnnotatedString {
                            // Weight component if applicable
                            if (shopCartModel.dishModel.is_weight_dishes == true) {
                                withStyle(
                                    style = SpanStyle(
                                        color = AppColors.accent(),
                                        fontSize = AppTypography.title().fontSize,
                                        fontWeight = (AppTypography.title()).fontWeight
                                    )
                                ) {
                                    // The weight is formatted with PriceFormatter.groupingSize and
                                    // the unit is appended directly after it with no space.
                                    append(
                                        "(" +
                                                PriceFormatter.formatNumber(
                                                    shopCartModel.weight.value.toDouble(),
                                                    PriceFormatter.groupingSize
                                                ) +
                                                "${shopCartModel.dishModel.weight_unit})" + " "
                                    )
                                }
                            }

                            // Main name component
                            withStyle(
                                style = SpanStyle(
                                    color = AppColors.primaryText(),
                                    fontSize = AppTypography.title().fontSize,
                                    fontWeight = (AppTypography.title()).fontWeight
                                )
                            ) {
                                append(shopCartModel.dishModel.name)
                            }
                        },
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }

                // Price display
                Row(
                    modifier = Modifier
                        .width(112.dp)
                        .height(20.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The price has a fixed 112.dp box and one line, so a long amount is
                    // ellipsized instead of squeezing the name.
                    Text(
                        text = PriceFormatter.formatWithCurrency(
                            shopCartModel.getItemPrice()
                        ),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.title().copy(color = AppColors.primaryText())
                    )
                }
            }

            // Selected options display
            if (shopCartModel.getSelectExtraOptionsShowText().isNotEmpty() || shopCartModel.dishModel.is_open_price == true) {
                // Shown when there is option text or the dish is open-priced, the same two
                // conditions NewDishSelectedDisplay renders, so the row never appears empty; the
                // option text is computed here and again inside that call.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Laid out inside this padded row, so the options start under the name.
                    NewDishSelectedDisplay(shopCartModel)
                }
            }

            // Remark display
            if (shopCartModel.remark.value.isNotBlank()) {
                // A remark of only whitespace counts as blank and is hidden; a shown remark is
                // capped at four lines.
                Row(
                    modifier = Modifier
                        .padding(start = 32.dp, top = 6.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Description Label
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentHeight()
                            .background(AppColors.remarkBackground(), AppShapes.cornerShape()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = shopCartModel.remark.value,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            style = AppTypography.body().copy(color = AppColors.secondaryText()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                        )
                    }
                }
            }

            // Takeaway indicator
            if (shopCartModel.isTakeAway.value) {
                // The takeaway tag appears only while isTakeAway is true and is aligned with the
                // other detail rows at 32.dp.
                Text(
                    text = stringResource(id = R.string.end_takeaway),
                    modifier = Modifier
                        .padding(start = 32.dp, top = 6.dp)
                        .background(AppColors.takeAwayBackground(), AppShapes.cornerShape())
                        .padding(vertical = 4.dp, horizontal = 12.dp),
                    style = AppTypography.label().copy(color = AppColors.takeAwayText())
                )
            }
        }
        // background for slide to delete
        Box(
            modifier = Modifier.offset {
                // The strip is offset by the raw swipe offset, so it stays attached to the right
                // edge of the content: at anchor 2 it starts 400.dp right, at anchor 1 it starts
                // at 320.dp and shows 80.dp, and at anchor 0 it covers the whole row.
                IntOffset(state.offset.value.roundToInt(), 0)
            }
                .fillMaxWidth()
                .height(delBtnHeight) // match height of content above
                .background(AppColors.deleteBackground())
                .clickableNoIndication(onClick = {
                    viewModel.isPriceDialogShown.value = false
                    viewModel.removeCartItem(shopCartModel)
                }),
            contentAlignment = Alignment.TopStart

        ){
            // The icon follows targetValue: heading to anchor 1 it sits 28.dp from the strip's
            // start, which centers the 24.dp icon in the 80.dp visible part ((80 − 24) / 2 = 28);
            // otherwise it is centered in the full strip.
            Image(
                painter = painterResource(id = R.drawable.ic_delete_2),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = if (state.targetValue == 1) 28.dp else 0.dp)
                    .size(24.dp)
                    .align(
                        if (state.targetValue == 1) Alignment.CenterStart
                        else Alignment.Center
                    )
            )

        }

        // The divider is a direct child of the outer Box aligned to its bottom, so it does not
        // move with the swipe offset; it is inset 20.dp on the left.
        if (showDivider) {
            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(start = 20.dp),
                color = AppColors.divider()
            )
        }
    }


}

// Restart version for side options display
@Composable
fun selectedDishDisplayRestart(sideList: ShopCartModel) {
    // Only forwards to NewDishSelectedDisplay with the given model.
    NewDishSelectedDisplay(sideList)
}
