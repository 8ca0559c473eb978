/*
 * Draws the table of orders waiting for acceptance: a header row of six labels and one content row
 * per order, with a live countdown to the acceptance deadline. Both rows size column k with
 * getCardSize(k) for k from 0 to 5, so the header and content rows line up only while their column
 * order matches. The countdown reads the shared list view model's currentTimeMillis, calls
 * startTimer on each composition, and asks the view model to refresh an order once its deadline is
 * crossed.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.ui.dimens.getCardSize
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
internal fun RowScope.countDown(item: DeliveryListItemModel, index: Int) {
    // viewModel() with no key returns the instance held by the nearest ViewModelStoreOwner, so
    // every row's countdown shares one view model and one clock.
    val viewModel = viewModel<DeliveryOrderListViewModel>()
    viewModel.startTimer()
    // Remaining time is deadline minus the view model's clock. For example, with a deadline of
    // 10,000 and a clock of 10,600 the result is -600, which is inside the refresh window; at
    // 11,200 it is -1,200, so there is no refresh and the value is clamped to 0.
    var lastMillis = item.accepted_deadline_at - viewModel.currentTimeMillis
    // Deadline reached since the last one-second tick: refresh this order
    if (lastMillis in -1000L..0L) {
        // A remaining time of exactly 0 also falls in the closed range and triggers this refresh.
        viewModel.refreshOrder(item.platform, item.platformOrderId)
    }

    // The clamp comes after the deadline check, so an order overdue for longer than a tick shows
    // 00:00 without calling refreshOrder. Clamping first would refresh every overdue row on each
    // recomposition.
    if (lastMillis < 0) {
        lastMillis = 0
    }
    // The caller passes index 4, which matches the header's time column at getCardSize(4).
    Box(modifier = Modifier.width(width = getCardSize(index).dp)) {
        Text(
            text = TimezoneDateManager.millisToString(lastMillis, "mm:ss"),
            modifier = Modifier
                .wrapContentWidth()
                .heightIn(min = 22.dp)
                .background(AppColors2.timerBackground(), AppShapes.timerShape())
                .padding(horizontal = 8.dp, vertical = 6.dp),
            style = AppTypography.body().copy(color = Color.White),
        )
    }
}

/**
 * One order row: the background switches on isSelected, and a tap calls onItemClick. Keep the cell
 * order in step with toAcceptListHeader.
 */
@Composable
fun toAcceptListContent(
    item: DeliveryListItemModel,
    isSelected: Boolean,
    onItemClick: () -> Unit
) {
    // Background comes before padding, so the colour fills the full width, including the 16dp
    // sides. clickableNoIndication comes after padding, so taps in those side strips fall outside
    // the click area.
    Row(
        modifier = Modifier
            .height(62.dp)
            .fillMaxWidth()
            .background(if (isSelected) AppColors2.selectedBackground() else Color.White)
            .padding(horizontal = 16.dp)
            .clickableNoIndication { onItemClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        MealNumberView(
            mealNumber = item.mealNumber,
            isScheduled = item.flags.isBookingOrder,
            modifier = Modifier.width(width = getCardSize(0).dp),
            selected = isSelected
        )
        SourceView(
            platform = item.platform,
            shopName = item.platform_merchant_name.orEmpty(),
            modifier = Modifier.width(width = getCardSize(1).dp)
        )
        Text(
            text = PriceFormatter.formatWithCurrency(item.amountDisplay),
            modifier = Modifier.width(width = getCardSize(2).dp),
            style = AppTypography.amount().copy(
                color = AppColors2.contentText()
            )
        )
        Text(
            text = item.dishesQuantity.toString(),
            modifier = Modifier.width(width = getCardSize(3).dp),
            style = AppTypography.body().copy(
                color = AppColors2.contentText()
            )
        )
        // This call is made inside the Row, whose RowScope receiver countDown requires.
        countDown(item, 4)
        Text(
            text = deliveryMethodLabel(item.deliveryMethod),
            modifier = Modifier.width(width = getCardSize(5).dp),
            style = AppTypography.body().copy(
                color = AppColors2.contentText()
            )
        )
    }
}

/**
 * Header labels in the same column order and widths as toAcceptListContent. The header is 46dp
 * tall, while content rows are 62dp.
 */
@Composable
internal fun toAcceptListHeader() {
    Row(
        modifier = Modifier
            .height(46.dp)
            .fillMaxWidth()
            .background(AppColors2.headerBackground())
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.delivery_list_meal_number),
            modifier = Modifier.width(width = getCardSize(0).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
        Text(
            text = stringResource(R.string.delivery_order_source),
            modifier = Modifier.width(width = getCardSize(1).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
        Text(
            text = stringResource(R.string.delivery_list_amount),
            modifier = Modifier.width(width = getCardSize(2).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
        Text(
            text = stringResource(R.string.delivery_list_qty),
            modifier = Modifier.width(width = getCardSize(3).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
        // This label sits above the countdown column.
        Text(
            text = stringResource(R.string.common_time),
            modifier = Modifier.width(width = getCardSize(4).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
        Text(
            text = stringResource(R.string.delivery_list_delivery_method),
            modifier = Modifier.width(width = getCardSize(5).dp),
            style = AppTypography.body().copy(
                color = AppColors2.headerText()
            )
        )
    }
}
