/*
 * Draws a horizontally scrollable table of ready delivery orders: one composable lays out a single
 * order row, the other lays out the matching header row. Both rows apply horizontalScroll with a
 * ScrollState that the caller passes in, so sharing one state between the header and every item
 * row makes all columns scroll together. Each column's width comes from getThumbnailSize with
 * indices 0 through 6, in the same order in both rows. A column added or reordered in one row must
 * be mirrored in the other, or the labels will no longer sit above their values.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.ui.dimens.getThumbnailSize
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel

/**
 * Draws one order as a 62dp row. highlighted swaps the white background for the theme highlight
 * color and is also passed on to MealNumberView. Taps go to onItemClick.
 */
@Composable
internal fun ReadyListContent(
    scrollState: ScrollState,
    item: DeliveryListItemModel,
    highlighted: Boolean,
    onItemClick: () -> Unit
) {
    // Padding comes before clickableNoIndication, so the 16dp side margins are outside the tap
    // area. horizontalScroll is applied last, so only the column content scrolls, inside the
    // padding and over the background.
    Row(
        modifier = Modifier
            .height(62.dp)
            .fillMaxWidth()
            .background(if (highlighted) theme.AppColors2.highlight() else Color.White)
            .padding(horizontal = 16.dp)
            .clickableNoIndication(onClick = { onItemClick() })
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MealNumberView(item.mealNumber, item.flags.isBookingOrder, Modifier.width(getThumbnailSize(0).dp), highlighted)
        // A null platform_merchant_name becomes an empty string, so SourceView always receives a
        // non-null name.
        SourceView(item.platform, item.platform_merchant_name ?: "", Modifier.width(getThumbnailSize(1).dp))
        Text(
            text = PriceFormatter.formatWithCurrency(item.amountDisplay),
            modifier = Modifier.width(getThumbnailSize(2).dp),
            style = theme.AppTypography.amountStyle()
        )
        Text(
            text = item.dishesQuantity.toString(),
            modifier = Modifier.width(getThumbnailSize(3).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
        )
        // The Box fixes the width of column 4. Each text inside it aligns itself CenterStart,
        // which overrides the Box's TopStart alignment and keeps the text vertically centered like
        // the other columns.
        Box(
            modifier = Modifier.width(getThumbnailSize(4).dp),
            contentAlignment = Alignment.TopStart
        ) {
            // If the driver-arrived flag is set, the success-colored arrived label replaces the
            // minutes. Otherwise pickUpTtl is followed by a space and the minute unit string; for
            // example, a pickUpTtl of 12 renders as "12 " plus that unit.
            if (item.flags.isDriverArrived) {
                Text(
                    text = stringResource(id = R.string.delivery_list_driver_arrived),
                    modifier = Modifier.align(Alignment.CenterStart),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.successText())
                )
            } else {
                Text(
                    text = "${item.pickUpTtl} " + stringResource(id = R.string.min_unit),
                    modifier = Modifier.align(Alignment.CenterStart),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
                )
            }
        }
        Text(
            text = deliveryMethodLabel(item.deliveryMethod),
            modifier = Modifier.width(getThumbnailSize(5).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
        )
        // The branches are checked top to bottom and the first match wins. A self pick-up order
        // therefore always shows the dash, even when its status is allocating or a driver name is
        // set. Next, an allocating status shows the finding-rider text, then a non-empty driver
        // name is shown, and anything else falls back to the dash.
        when {
            item.deliveryMethod == "self_pick_up" -> {
                Text(
                    text = "——",
                    modifier = Modifier.width(getThumbnailSize(6).dp),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
                )
            }
            item.delivery_status == "allocating" -> {
                Text(
                    text = stringResource(id = R.string.go_food_find_rider),
                    modifier = Modifier.width(getThumbnailSize(6).dp),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.findingRiderText())
                )
            }
            // The negated isNullOrEmpty check lets item.driver be used as non-null text in this
            // branch. An empty name falls through to the dash.
            !item.driver.isNullOrEmpty() -> {
                Text(
                    text = item.driver,
                    modifier = Modifier.width(getThumbnailSize(6).dp),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
                )
            }
            else -> {
                Text(
                    text = "——",
                    modifier = Modifier.width(getThumbnailSize(6).dp),
                    style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.secondaryText())
                )
            }
        }
    }
}

/**
 * The header row is 46dp tall, uses the card background, has no click handling and uses the same
 * padding and horizontalScroll placement as the item rows. That keeps its columns lined up with
 * the item columns while they scroll.
 */
@Composable
internal fun ReadyListHeaderView(
    scrollState: ScrollState
) {
    Row(
        modifier = Modifier
            .height(46.dp)
            .fillMaxWidth()
            .background(theme.AppColors2.cardBackground())
            .padding(horizontal = 16.dp)
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.delivery_list_meal_number),
            modifier = Modifier.width(getThumbnailSize(0).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        Text(
            text = stringResource(id = R.string.delivery_order_source),
            modifier = Modifier.width(getThumbnailSize(1).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_amount),
            modifier = Modifier.width(getThumbnailSize(2).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_qty),
            modifier = Modifier.width(getThumbnailSize(3).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_pick_up_time),
            modifier = Modifier.width(getThumbnailSize(4).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_delivery_method),
            modifier = Modifier.width(getThumbnailSize(5).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
        // This label heads column 6, which in item rows shows either the dash, the finding-rider
        // text or the driver name.
        Text(
            text = stringResource(id = R.string.delivery_list_driver),
            modifier = Modifier.width(getThumbnailSize(6).dp),
            style = theme.AppTypography.bodyStyle().copy(color = theme.AppColors2.headerText())
        )
    }
}
