/*
 * Draws a cart top-bar header showing how an order is served: an icon and label for the order
 * type, then at most one trailing segment (party size or table number) behind an 18dp divider.
 * OrderTypeInfo is the entry point; it hands the order-type arguments to ShopCartTopBarOrderType
 * and chooses the trailing segment itself, passing each tap handler down. When color is non-null
 * it tints every icon and replaces the primary text color in all three composables; null keeps the
 * theme defaults. No state is kept, so everything is recomputed from parameters on each
 * recomposition.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.print2.toPrintLabel
import com.fensaren.data.shop.model.getDeliveryPlatformName
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppTypography

/**
 * Combines the order-type block with an optional people count or table number; the two trailing
 * segments are mutually exclusive, with people taking priority.
 */
@Composable
fun OrderTypeInfo(
    orderType: String,
    peopleNumber: Int? = null,
    name: String? = null,
    tabName: String? = null,
    tableNo: String? = null,
    showName: Boolean = false,
    isTab: Boolean = false,
    showPeople: Boolean = false,
    color: Color? = null,
    dividerColor: Color = AppColors.divider(),
    onClick: (() -> Unit)? = null,
    onPeopleClick: (() -> Unit)? = null,
    onTipsClick: (() -> Unit)? = null
) {
    Row(
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        ShopCartTopBarOrderType(
            orderType = orderType,
            name = name,
            tabName = tabName,
            showName = showName,
            isTab = isTab,
            color = color,
            onTipsClick = onTipsClick,
            onClick = { onClick?.invoke() }
        )
        Box(contentAlignment = Alignment.CenterStart) {
            // A null peopleNumber still counts as shown and is drawn as 1 by the fallback below;
            // only an explicit 0 hides it. For example, showPeople true, peopleNumber 0 and
            // tableNo "12" falls through to the table branch and shows "#12".
            if (showPeople && (peopleNumber == null || peopleNumber != 0)) {
                CommonVerticalDivider(
                    modifier = Modifier.height(18.dp), color = dividerColor
                )
                ShopCartTopBarPeopleNumber(
                    number = peopleNumber ?: 1, color = color, onClick = { onPeopleClick?.invoke() }
                )
            } else if (!tableNo.isNullOrEmpty()) {
                CommonVerticalDivider(
                    modifier = Modifier.height(18.dp), color = dividerColor
                )
                // The table number gets a "#" prefix and is kept to one line, so long values are
                // ellipsized rather than wrapping the bar.
                Text(
                    "#$tableNo",
                    modifier = Modifier.padding(start = 16.dp),
                    style = AppTypography.body().copy(color = color ?: AppColors.textPrimary()),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
fun ShopCartTopBarOrderType(
    orderType: String,
    name: String? = null,
    tabName: String? = null,
    showName: Boolean = false,
    isTab: Boolean = false,
    color: Color? = null,
    onTipsClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // isTab overrides orderType for the icon; "self_pick_up" reuses the takeaway icon, and any
    // unrecognized orderType falls back to the dine-in icon.
    val resId = when {
        isTab -> R.drawable.ic_home_order_type_bar_tab
        orderType == "take-away" -> R.drawable.ic_home_order_type_takeaway
        orderType == "in-store" -> R.drawable.ic_home_order_type_dine_in
        orderType == "self_pick_up" -> R.drawable.ic_home_order_type_takeaway
        orderType == "merchant-delivered" -> R.drawable.ic_home_order_type_delivery
        else -> R.drawable.ic_home_order_type_dine_in
    }

    // Label precedence is tab name, then name when showName is set, then the platform name derived
    // from orderType; the result may still be null or empty.
    val content = when {
        isTab -> tabName
        showName -> name
        else -> getDeliveryPlatformName(orderType)
    }
    // The padding sits outside the click modifier, so only the icon-and-label area is tappable,
    // not the 20dp and 16dp margins.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, end = 16.dp)
            .clickableNoIndication(clickKey = "ShopCartTopBarOrderType") { onClick?.invoke() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = color?.let { ColorFilter.tint(it) }
        )
        // The label is capped at 200dp wide and two lines, with an ellipsis on overflow.
        Text(
            if (content.isNullOrEmpty()) {
                // An empty or null label falls back to a fixed string for tabs and to the order
                // type's print label otherwise; for example, isTab with tabName null shows the
                // bar_tab_bar_tab string.
                if (isTab) stringResource(R.string.bar_tab_bar_tab) else orderType.toPrintLabel()
            } else content,
            modifier = Modifier.widthIn(max = 200.dp),
            style = AppTypography.body().copy(color = color ?: AppColors.textPrimary()),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // The tips icon is drawn only for tabs that were given a handler, so non-tab orders never
        // show it.
        if (isTab && onTipsClick != null) {
            Image(
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication(clickKey = "ShopCartTopBarOrderType") {
                        onTipsClick?.invoke()
                    },
                painter = painterResource(id = R.drawable.ic_tips_enter),
                contentDescription = null,
                colorFilter = color?.let { ColorFilter.tint(it) },
            )
        }

    }
}


/**
 * Shows the number exactly as passed, with no zero or range check; OrderTypeInfo is what keeps an
 * explicit 0 off screen.
 */
@Composable
fun ShopCartTopBarPeopleNumber(
    number: Int,
    color: Color? = null,
    onClick: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .padding(start = 16.dp)
            .clickableNoIndication { onClick?.invoke() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_shop_cart_people_number),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = color?.let { ColorFilter.tint(it) }
        )
        Text(
            number.toString(),
            style = AppTypography.body().copy(color = color ?: AppColors.textPrimary())
        )
    }
}
