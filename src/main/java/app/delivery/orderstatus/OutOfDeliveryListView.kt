/*
 * Renders the table for orders that are out for delivery: one header row and one row per order.
 * Both rows take their six column widths from getBannerSize with indices 0 to 5, so each header
 * label lines up over the matching cell. A data row shows the meal number, source, formatted
 * amount, dish count, delivery method and driver. The caller supplies each row's highlight state
 * and click handler, so selection is held outside these functions.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import app.ui.dimens.getBannerSize
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import theme.AppColors2
import theme.AppTypography

/**
 * Draws one order as a 62dp row. The highlighted flag sets the row background and is also passed
 * to MealNumberView. The whole row reacts to taps through clickableNoIndication, so a tap shows no
 * ripple.
 */
@Composable
fun OutOfDeliveryContent(item: DeliveryListItemModel, highlighted: Boolean,onItemClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(62.dp)
            .fillMaxWidth()
            .background(if (highlighted) AppColors2.highlightColor() else Color.White)
            .padding(horizontal = 16.dp)
            .clickableNoIndication { onItemClick.invoke() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // num
        MealNumberView(item.mealNumber, item.flags.isBookingOrder, Modifier.width(getBannerSize(0).dp), highlighted)

        // source
        SourceView(item.platform, item.platform_merchant_name?:"", Modifier.width(getBannerSize(1).dp))

        // amount
        val amount =  PriceFormatter.formatWithCurrency(item.amountDisplay)
        // The amount gets a separate amount text style, while the other data cells use the body
        // style.
        Text(amount, Modifier.width(getBannerSize(2).dp), style = AppTypography.amount().copy(color = AppColors2.textPrimary()))

        // Concatenating with "" turns the numeric quantity into the string that Text needs.
        Text("" + item.dishesQuantity, Modifier.width(getBannerSize(3).dp), style = AppTypography.body().copy(color = AppColors2.textPrimary()))

        // deliveryMethodLabel maps the item's delivery method to the text shown in column 4.
        Text(deliveryMethodLabel(item.deliveryMethod), Modifier.width(getBannerSize(4).dp), style = AppTypography.body().copy(color = AppColors2.textPrimary()))

        // a dash stands in for a missing driver
        if(!item.driver.isNullOrEmpty()){
            // The branch condition already excludes null, so the elvis fallback only satisfies the
            // non-null String type and never shows an empty string.
            Text(item.driver ?:"",
                Modifier.width(getBannerSize(5).dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()))
        }else{
            // The dash keeps the width of column 5, so a missing driver does not shift the row's
            // layout.
            Text("——",
                Modifier.width(getBannerSize(5).dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary()))
        }

    }
}

/**
 * Draws the 46dp header row in secondary text color. It keeps the same horizontal padding as the
 * data rows so the columns start at the same x position.
 */
@Composable
fun OutOfDeliveryListHeaderView() {
    Row(
        modifier = Modifier
            .height(46.dp)
            .fillMaxWidth()
            .background(AppColors2.headerBackground())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each header Text uses the same getBannerSize index as the matching data cell. Changing
        // one index without the other misaligns that column.
        Text(
            text = stringResource(id = R.string.delivery_list_meal_number)
            , modifier = Modifier.width(getBannerSize(0).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Text(
            text = stringResource(id = R.string.delivery_order_source)
            , modifier = Modifier.width(getBannerSize(1).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_amount)
            , modifier = Modifier.width(getBannerSize(2).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_qty)
            , modifier = Modifier.width(getBannerSize(3).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_delivery_method)
            , modifier = Modifier.width(getBannerSize(4).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
        Text(
            text = stringResource(id = R.string.delivery_list_driver)
            , modifier = Modifier.width(getBannerSize(5).dp)
            , style = AppTypography.body().copy(color = AppColors2.textSecondary())
        )
    }
}
