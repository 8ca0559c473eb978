/*
 * Renders one row of the online order history list as a fixed-height line of fixed-width columns:
 * meal number, status, delivery method, amount, dish count, last update time, order time and
 * courier. OnlineHistoryItemView builds the row and hands the first and third columns to
 * MealNumberView and DeliveryMethodView. Both OnlineHistoryItemView and DeliveryMethodView get a
 * DeliveryOrderDetailViewModel from viewModel(). From it they read the selected row index and the
 * shop status, and a tap on a row writes that row's index back. Column widths come from
 * ColumnWidths by position 0 to 7. The caller's ScrollState scrolls the row's contents sideways,
 * so rows given the same state move together.
 */
package order.history.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.R
import app.format.TimezoneDateManager
import app.common.util.PriceFormatter
import app.order_detail.ui.localizeStatus
import columns.ColumnWidths
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Shows an optional 24 dp platform icon followed by a label of up to two lines. The label is the
 * merchant name when there is one, otherwise the platform name or, for one platform, the shop
 * status.
 */
@Composable
fun DeliveryMethodView(
    onlineListItem: NewOnlineOrderItemModel,
    modifier: Modifier
) {
    // viewModel() with no key returns the instance held by the nearest ViewModelStoreOwner, so
    // under the same owner this is the object OnlineHistoryItemView also reads.
    val detailViewModel: DeliveryOrderDetailViewModel = viewModel()

    val merchantName = onlineListItem.third_party_info?.merchant_name.orEmpty()
    val rawPlatformIcon = onlineListItem.platform_icon
    // A null platform name is shown as "-".
    val platform_name = onlineListItem.platform_name ?: "-"
    // Serves as placeholder, error and fallback image for the remote icon, so a missing or failing
    // URL still shows this drawable.
    var localIconResId: Int = R.drawable.ic_others_icon

    var text = platform_name

    // The "calrilio" platform replaces the platform name with the shop status. Setting the icon id
    // to 0 hides the icon and its spacer.
    if (onlineListItem.platform == "calrilio") {
        text = detailViewModel.shopStatus.value
        localIconResId = 0
    }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (localIconResId != 0) {
                // The image-processing style query is appended only to a non-blank URL. A null URL
                // goes to Coil unchanged, which shows the fallback drawable.
                var imageUrl = rawPlatformIcon
                if (!imageUrl.isNullOrBlank()) {
                    imageUrl += "?x-oss-process=style/type_5"
                    LogUtils.d(imageUrl)
                }
                val painter = rememberAsyncImagePainter(
                    model         = imageUrl,
                    placeholder   = painterResource(localIconResId),
                    error         = painterResource(localIconResId),
                    fallback      = painterResource(localIconResId),
                    filterQuality = FilterQuality.High
                )
                Image(
                    painter            = painter,
                    contentDescription = null,
                    modifier           = Modifier
                        .size(24.dp)
                        .clip(AppShapes.small)
                )
                Spacer(modifier = Modifier.width(4.dp))
            }

            // A non-empty merchant name overrides everything else, including the shop status. For
            // example, merchant "A" with platform name "B" shows "A".
            val displayText = if (merchantName.isEmpty()) text else merchantName

            Text(
                text     = displayText,
                style    = AppTypography.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Expects an already formatted number. Booking orders show it without any blank check, while other
 * orders replace a blank number with "-".
 */
@Composable
fun MealNumberView(
    mealNumber: String,
    isBooking: Boolean,
    modifier: Modifier,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        // Booking orders show the number above a "scheduled" tag
        if (isBooking) {
            // Stacks the number over a fixed 18 by 53 dp tag with the localized "scheduled" text
            // centred inside.
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                Text(
                    text = mealNumber,
                    style = AppTypography.body.copy(color = AppColors2.textPrimary(),),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // Keeps a 3 dp gap between the number and the tag.
                Spacer(modifier = Modifier.height(3.dp))

                //BOOKING Box
                Box(
                    modifier = Modifier
                        .height(18.dp)
                        .width(53.dp)
                        .clip(AppShapes.small)
                        .border(1.dp, AppColors2.tagBorder(), AppShapes.medium)
                ) {
                    // Text inside the box
                    Text(
                        text = stringResource(R.string.history_list_scheduled),
                        modifier = Modifier.align(Alignment.Center),
                        style = AppTypography.label.copy(color = AppColors2.textSecondary()),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        } else {
            Text(
                text = if (mealNumber.isBlank()) "-" else mealNumber,
                style = AppTypography.body.copy(color = AppColors2.textPrimary())
            )
        }
    }
}

/**
 * Draws one history row. index is the row's position, used both to detect whether this row is the
 * selected one and to select it on tap.
 */
@Composable
fun OnlineHistoryItemView(
    onlineListItem: NewOnlineOrderItemModel,
    index: Int,
    scrollState: ScrollState
) {
    // The fixed row height keeps every row the same size whatever its text wraps to.
    val DetailTitleHeight: Dp = 65.dp
    val detailViewModel: DeliveryOrderDetailViewModel = viewModel()

    // Background comes before padding, so the selection colour also fills the 16 dp start inset.
    // The row is highlighted only when the view model's selected index equals this row's index.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(DetailTitleHeight)
            .background(
                if (detailViewModel.selectedTabIndex.value == index)
                    AppColors2.primary()
                else Color.White
            )
            .padding(start = 16.dp)
            .clickableNoIndication {
                // Stores this row's index as the selection, and each row compares the stored value
                // against its own index to pick its background.
                detailViewModel.selectedTabIndex.value = index
            }
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // #No.
        val meal = onlineListItem.meal_number
        // A meal number "12" becomes "#12". Null or blank becomes "-". Cash on delivery then
        // appends "(COD)", giving for example "#12(COD)" or "-(COD)".
        val number = if (meal.isNullOrBlank()) "-" else "#$meal"
        // A null flags object counts as not a booking.
        MealNumberView(
            number +
                    if (onlineListItem.payment_method == "cash_on_delivery") {
                        "(COD)"
                    } else {
                        ""
                    },
            isBooking = onlineListItem.flags?.is_booking_order ?: false,
            modifier      = Modifier.width(ColumnWidths.width(0))
        )

        // status
        val colorValue = when {
            // Any status containing "cancelled" is grey, and only exactly "completed" is green.
            // Every other status also falls through to grey.
            onlineListItem.status.contains("cancelled") -> AppColors2.statusGrey()
            onlineListItem.status == "completed"        -> AppColors2.statusGreen()
            else                                        -> AppColors2.statusGrey()
        }

        Text(
            text = localizeStatus(onlineListItem.status),
            modifier = Modifier.width(ColumnWidths.width(1)),
            color    = colorValue,
            style    = AppTypography.caption
        )

        // Delivery Method
        DeliveryMethodView(
            onlineListItem,
            modifier = Modifier.width(ColumnWidths.width(2))
        )

        // A missing fare or display amount is formatted as 0L, so the column shows a zero price
        // rather than a dash.
        val amount = PriceFormatter.formatWithCurrency(onlineListItem.fare?.amount_display ?: 0L)
        Text(
            text = amount,
            modifier = Modifier.width(ColumnWidths.width(3)),
            color = AppColors2.textSecondary(),
            style = AppTypography.body
        )

        // dishes quantity
        Text(
            text = onlineListItem.dishes_quantity.toString(),
            modifier = Modifier.width(ColumnWidths.width(4)),
            color = AppColors2.textSecondary(),
            style = AppTypography.caption
        )

        //last update time
        val time =  onlineListItem.times?.update_at
        // Only an update time of exactly 0 shows "——" in body style. A null time is not equal to
        // 0L, so it is formatted as millis 0 in caption style. The order time column after this
        // has no dash case and always formats, with null also becoming 0.
        Text(
            if (time == 0L) "——" else TimezoneDateManager.formatMillis(time ?: 0L, "yyyy-MM-dd HH:mm"),
            modifier = Modifier.width(ColumnWidths.width(5)),
            color = AppColors2.textSecondary(),
            style = if (time == 0L) AppTypography.body else AppTypography.caption,
            textAlign = TextAlign.Start,
            maxLines = 1
        )

        //order time
        Text(
            text = TimezoneDateManager.formatMillis(
                onlineListItem.times?.order_at ?: 0L,
                "yyyy-MM-dd HH:mm"
            ),
            modifier = Modifier.width(ColumnWidths.width(6)),
            color = AppColors2.textSecondary(),
            style = AppTypography.caption
        )

        //courier
        val text = onlineListItem.delivery_info?.driver_name.let {
            // let is called without a safe call, so it also runs for a null driver name, and null,
            // empty or blank names all show "——".
            if (it.isNullOrBlank()) "——" else "$it"
        }
        // Courier name in the last column, width index 7.
        Text(
            text = text,
            modifier = Modifier.width(ColumnWidths.width(7)),
            color = AppColors2.textSecondary(),
            style = AppTypography.caption
        )
    }
}
