/*
 * Draws the rows of an upcoming-orders table in Compose: one clickable order row and one header
 * row. UpcomingListContent lays out six columns whose widths come from getChipSize with indices 0
 * to 5. UpcomingListHeaderView uses the same indices in the same order, so each header title lines
 * up over its cells. The meal number and source cells are drawn by MealNumberView and SourceView,
 * while the other four cells are plain Text. The row's selected flag sets the row tint and is also
 * passed to MealNumberView, so the scheduled chip changes colour with the row.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.TimeFormatUtil
import app.ext.clickableNoIndication
import app.ui.dimens.getChipSize
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import coil.compose.rememberAsyncImagePainter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Has two layouts chosen by isScheduled. A scheduled order shows the meal number, up to two lines
 * with an ellipsis, above a small chip with the localized scheduled label. Any other order shows
 * only the meal number.
 */
@Composable
internal fun MealNumberView(mealNumber: String, isScheduled: Boolean, modifier: Modifier, selected: Boolean = false){
    Box(modifier = modifier, contentAlignment = Alignment.TopStart){
        if(isScheduled){
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start){
                Text(
                    text = mealNumber,
                    overflow = TextOverflow.Ellipsis, maxLines = 2,
                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                )
                // A 3dp gap keeps the chip from touching the meal number text above it.
                Spacer(modifier = Modifier.height(3.dp))
                // The chip is a fixed 18dp by 53dp. Clip comes before border and background so the
                // fill follows the same rounded shape as the border. Both border and fill switch
                // to their selected colours when selected is true.
                Box(modifier = Modifier
                    .height(18.dp)
                    .width(53.dp)
                    .clip(AppShapes.roundedCorner())
                    .border(
                        width = 1.dp,
                        color = if (selected) AppColors2.selectedBorder() else AppColors2.border(),
                        shape = AppShapes.roundedCorner(),
                    )
                    .background(if (selected) AppColors2.selectedBackground() else Color.White)
                ){
                    // The label is centred inside the fixed-size chip, so its text is not placed
                    // by the Column's start alignment.
                    Text(text = stringResource(R.string.delivery_list_scheduled),
                        modifier = Modifier.align(Alignment.Center),
                        overflow = TextOverflow.Ellipsis, maxLines = 2,
                        style = AppTypography.headline().copy(color = AppColors2.textSecondary())
                    )
                }
            }
        }else{
            // This branch sets no maxLines or overflow, unlike the scheduled branch, so the text
            // is laid out only by the width the caller passes in.
            Text(
                text = mealNumber,
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
    }
}

/**
 * Shows the delivery platform's icon at 24dp with rounded corners, loaded through Coil, followed
 * by the shop name. The name is capped at 82dp and two lines with an ellipsis.
 */
@Composable
internal fun SourceView(platform: String, shopName: String, modifier: Modifier){
    Box(modifier = modifier, contentAlignment = Alignment.TopStart ) {
        Row(verticalAlignment = Alignment.CenterVertically){
            // The icon URL is looked up from the platform code. It is declared var because a query
            // suffix may be appended to it.
            var icon = ShopUtil.getDeliveryPlatformIcon(platform)
            // The suffix is appended and logged only when the URL is non-blank, so a null or blank
            // value reaches the image painter unchanged.
            if (!icon.isNullOrBlank()) {
                icon += "?x-oss-process=style/type_5"
                LogUtils.i(icon)
            }

            // The same drawable is used as placeholder, error and fallback painter, so the generic
            // icon shows while loading, when loading fails and when there is no URL.
            val placeholder = painterResource(R.drawable.ic_others_icon)
            val error = painterResource(R.drawable.ic_others_icon)
            val fallback = painterResource(R.drawable.ic_others_icon)
            Image(
                painter = rememberAsyncImagePainter(
                    model = icon,
                    placeholder = placeholder,
                    error = error,
                    fallback = fallback,
                    filterQuality = FilterQuality.High
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clip(AppShapes.roundedCorner()),
            )
            // A 4dp gap separates the icon from the shop name.
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = shopName,
                modifier = Modifier.width(82.dp),
                overflow = TextOverflow.Ellipsis, maxLines = 2,
                style = AppTypography.caption().copy(color = AppColors2.textSecondary())
            )
        }
    }
}

/**
 * Draws one 62dp order row from the item. A null platform_merchant_name is shown as an empty shop
 * name, and the amount goes through PriceFormatter with a currency sign.
 */
@Composable
fun UpcomingListContent(item: DeliveryListItemModel, selected: Boolean, onItemClick: () -> Unit){
    // Modifier order matters here. The background comes before padding, so the tint also covers
    // the 16dp start inset. The click handler comes after padding, so the inset itself does not
    // respond to taps.
    Row(modifier = Modifier
        .height(62.dp)
        .fillMaxWidth()
        .background(if (selected) AppColors2.selectedBackground() else Color.White)
        .padding(start = 16.dp)
        .clickableNoIndication(onClick = { onItemClick() }),
        verticalAlignment = Alignment.CenterVertically,
    ){
        // meal number column
        MealNumberView(mealNumber = item.mealNumber, isScheduled = item.flags.isBookingOrder, modifier = Modifier.width(
            getChipSize(0).dp
        ), selected = selected)

        // source column
        SourceView(platform = item.platform, shopName = item.platform_merchant_name ?: "", modifier = Modifier.width(
            getChipSize(1).dp
        ))

        // amount column
        Text(
            text = PriceFormatter.formatWithCurrency(item.amountDisplay),
            modifier = Modifier.width(getChipSize(2).dp),
            style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )

        // quantity column
        Text(
            text = item.dishesQuantity.toString(),
            modifier = Modifier.width(getChipSize(3).dp),
            style = AppTypography.caption().copy(color = AppColors2.textSecondary())
        )

        // delivery method column
        Text(
            text = deliveryMethodLabel(item.deliveryMethod),
            modifier = Modifier.width(getChipSize(4).dp),
            style = AppTypography.caption().copy(color = AppColors2.textSecondary())
        )

        // pick up time column
        val pickUpTime = item.bookingPickUpAt?.let { pickup ->
              TimeFormatUtil.formatTimeRange(pickup.startAt, pickup.endAt)
        }?:""
        // pickUpTime is an empty string when bookingPickUpAt is null. The column then still takes
        // its full getChipSize(5) width, which keeps the row aligned with the header.
        Text(
            text = pickUpTime,
            modifier = Modifier.width(getChipSize(5).dp),
            style = AppTypography.caption().copy(color = AppColors2.textSecondary())
        )
    }
}

/**
 * Draws the 46dp title row for the table. It has no click handler.
 */
@Composable
fun UpcomingListHeaderView(){
    // The start padding of 16dp matches UpcomingListContent. If either row's padding or column
    // order changes, the other must change the same way or the titles will drift off their
    // columns.
    Row(modifier = Modifier
        .height(46.dp)
        .fillMaxWidth()
        .background(AppColors2.headerBackground())
        .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ){
        // meal number column
        Text(
            text = stringResource(R.string.delivery_list_meal_number),
            modifier = Modifier.width(getChipSize(0).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )

        // order source column
        Text(
            text = stringResource(R.string.delivery_order_source),
            modifier = Modifier.width(getChipSize(1).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )

        // amount column
        Text(
            text = stringResource(R.string.delivery_list_amount),
            modifier = Modifier.width(getChipSize(2).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )

        // quantity column
        Text(
            text = stringResource(R.string.delivery_list_qty),
            modifier = Modifier.width(getChipSize(3).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )

        // delivery method column
        Text(
            text = stringResource(R.string.delivery_list_delivery_method),
            modifier = Modifier.width(getChipSize(4).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )

        // pick up time column
        Text(
            text = stringResource(R.string.delivery_list_pick_up_time),
            modifier = Modifier.width(getChipSize(5).dp),
            style = AppTypography.caption().copy(color = AppColors2.headerText())
        )
    }
}

/**
 * Maps a delivery method code to a localized label. Any code not listed is returned as it is, so
 * an input of "drone" gives "drone". "platform_delivery" uses the delivery_list_delivery string.
 */
fun deliveryMethodLabel(deliveryMethod: String): String {
    // Matching is by exact string, so a code that differs only in case falls through to the else
    // branch.
    return when (deliveryMethod) {
        "self_delivery" ->
            StringResourceUtils.getString2(R.string.order_type_self_delivery)
        "platform_delivery" ->
            StringResourceUtils.getString2(R.string.delivery_list_delivery)
        "self_pick_up" ->
            StringResourceUtils.getString2(R.string.delivery_list_self_pick_up)
        else -> deliveryMethod
    }
}
