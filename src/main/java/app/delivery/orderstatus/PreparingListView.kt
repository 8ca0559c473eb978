/*
 * Renders the preparing-orders list as a table: a header row of seven column titles and one row
 * per order, whose seven cells show meal number, source, amount, dish count, pick-up time,
 * delivery method and driver. Each cell's width comes from getTileSize with the same column index,
 * 0 to 6, in both functions, so titles and cells line up. Both kinds of row scroll sideways
 * through the ScrollState they are given. A caller that hands one ScrollState to the header and to
 * every row keeps them all scrolled together.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.ui.dimens.getTileSize
import theme.AppColors2
import theme.AppTypography

import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel

/**
 * Header height in dp; order rows use a fixed 62 dp instead.
 */
private const val LIST_HEADER_HEIGHT = 46

/**
 * Draws one order row. When highlighted is true the background switches to the highlight colour,
 * and a tap anywhere on the row calls onItemClick without a press indication.
 */
@Composable
fun PreparingListContent(
    scrollState: ScrollState,
    item: DeliveryListItemModel,
    highlighted: Boolean,
    onItemClick: () -> Unit
) {
    // The background comes before the padding, so its colour also fills the 16 dp side margins.
    // horizontalScroll is applied last, so it acts on the cells inside the padded, clickable row.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .height(62.dp)
            .fillMaxWidth()
            .background(if (highlighted) AppColors2.highlight else Color.White)
            .padding(horizontal = 16.dp)
            .clickableNoIndication { onItemClick.invoke() }
            .horizontalScroll(scrollState)

    ) {
        // Column 0; besides the meal number, MealNumberView also receives the booking-order flag
        // and the highlight state.
        MealNumberView(item.mealNumber, item.flags.isBookingOrder, Modifier.width(getTileSize(0).dp), highlighted)
        // A null merchant name becomes an empty string, so SourceView is never handed null for
        // shopName.
        SourceView(
            platform = item.platform,
            shopName = item.platform_merchant_name ?: "",
            modifier = Modifier.width(getTileSize(1).dp)
        )

        // amountDisplay is passed through PriceFormatter so the cell shows it with its currency.
        Text(
            text = PriceFormatter.formatWithCurrency(item.amountDisplay),
            modifier = Modifier.width(getTileSize(2).dp),
            style = AppTypography.amount(),
        )
        // The dish count is shown as a plain number in the secondary text colour.
        Text(
            text = item.dishesQuantity.toString(),
            modifier = Modifier.width(getTileSize(3).dp),
            style = AppTypography.caption().copy(color = AppColors2.textSecondary),
        )
        // Pick-up column: once the driver has arrived, the arrived label in the success colour
        // replaces the minute countdown.
        Box(modifier = Modifier.width(getTileSize(4).dp), contentAlignment = Alignment.TopStart) {
            if (item.flags.isDriverArrived) {
                Text(
                    text = stringResource(id = R.string.delivery_list_driver_arrived),
                    modifier = Modifier.align(Alignment.CenterStart),
                    style = AppTypography.caption().copy(color = AppColors2.success),
                )
            } else {
                // Otherwise the minutes are joined to the unit string with a space, so a pickUpTtl
                // of 12 shows "12 " followed by the min_unit text.
                Text(
                    text = "${item.pickUpTtl} " + stringResource(id = R.string.min_unit),
                    modifier = Modifier.align(Alignment.CenterStart),
                    style = AppTypography.caption().copy(color = AppColors2.textSecondary),
                )
            }
        }
        // The raw deliveryMethod value is turned into display text by deliveryMethodLabel.
        Text(
            text = deliveryMethodLabel(item.deliveryMethod),
            modifier = Modifier.width(getTileSize(5).dp),
            style = AppTypography.caption().copy(color = AppColors2.textSecondary),
        )
        // The driver column checks its cases in order. Self pick-up comes first, so such orders
        // show a dash even when delivery_status is "allocating". Next come allocating, then a
        // named driver, and finally a dash as the fallback.
        if (item.deliveryMethod == "self_pick_up") {
            Text(
                text = "——",
                modifier = Modifier.width(getTileSize(6).dp),
                style = AppTypography.caption().copy(color = AppColors2.textSecondary),
            )
        } else if (item.delivery_status == "allocating") {
            // While a rider is being allocated, this text uses the accent colour instead of the
            // secondary one.
            Text(
                text = stringResource(id = R.string.go_food_find_rider),
                modifier = Modifier.width(getTileSize(6).dp),
                style = AppTypography.caption().copy(color = AppColors2.accent),
            )
        } else if (!item.driver.isNullOrEmpty()) {
            // Reached only for a driver value that is neither null nor empty.
            Text(
                text = item.driver,
                modifier = Modifier.width(getTileSize(6).dp),
                style = AppTypography.caption().copy(color = AppColors2.textSecondary),
            )
        } else {
            // Covers a null or empty driver on an order that is neither self pick-up nor
            // allocating.
            Text(
                text = "——",
                modifier = Modifier.width(getTileSize(6).dp),
                style = AppTypography.caption().copy(color = AppColors2.textSecondary),
            )
        }
    }
}

/**
 * Header row with the same seven column indices, a surface background, the shorter
 * LIST_HEADER_HEIGHT and no click handling.
 */
@Composable
fun PreparingListHeaderView(scrollState: ScrollState) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .height(LIST_HEADER_HEIGHT.dp)
            .fillMaxWidth()
            .background(AppColors2.surface)
            .padding(horizontal = 16.dp)
            .horizontalScroll(scrollState)
    ) {
        Text(
            text = stringResource(id = R.string.delivery_list_meal_number),
            modifier = Modifier.width(getTileSize(0).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        Text(
            text = stringResource(id = R.string.delivery_order_source),
            modifier = Modifier.width(getTileSize(1).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        Text(
            text = stringResource(id = R.string.delivery_list_amount),
            modifier = Modifier.width(getTileSize(2).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        Text(
            text = stringResource(id = R.string.delivery_list_qty),
            modifier = Modifier.width(getTileSize(3).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        Text(
            text = stringResource(id = R.string.delivery_list_pick_up_time),
            modifier = Modifier.width(getTileSize(4).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        Text(
            text = stringResource(id = R.string.delivery_list_delivery_method),
            modifier = Modifier.width(getTileSize(5).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
        // The last title sits over the driver column at tile index 6.
        Text(
            text = stringResource(id = R.string.delivery_list_driver),
            modifier = Modifier.width(getTileSize(6).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText),
        )
    }
}
