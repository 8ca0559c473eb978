/*
 * Draws one ongoing-order card for the home screen in Jetpack Compose. NewHomeOrderItemView picks
 * the card colour from the order type and the bar-tab check. It routes taps and long presses
 * through a click handler keyed on the order id, and stacks OrderTypeView above OrderContentView.
 * OrderTypeView shows an icon, a type label and an identifier. OrderContentView shows dish count,
 * diners, price, status, the orderer and the duration on a white panel, and reads
 * guestCountRequired from NewHomeViewModel to decide whether party size appears. All three read
 * the same OngoingOrderItemModel and keep no remembered state.
 */
package app.upgrade.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.PriceFormatter
import app.ext.combinedClickWithEffect
import app.print2.toPrintLabel
import util.BooleanUtils

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.isBarTab
import com.fensaren.data.order.model.showStatus
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewHomeOrderItemView(
    model: OngoingOrderItemModel,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
) {

    // The bar-tab check applies only inside the "in-store" branch. "merchant-delivered", any other
    // type and a null order_type all get the default colour here, even though OrderTypeView gives
    // delivery orders their own icon.
    val orderTypeColor = when (model.order_type) {
        "in-store" -> {
            if (isBarTab(model)) {
                AppColors.barTabOrderColor()
            } else {
                AppColors.dineInOrderColor()
            }
        }

        "self_pick_up" -> {
            AppColors.selfPickUpOrderColor()
        }

        "take-away" -> {
            AppColors.takeAwayOrderColor()
        }

        else -> {
            AppColors.defaultOrderColor()
        }
    }

    // The fixed 184dp height bounds the whole card. Because the inner Column fills it,
    // OrderContentView's weight(1f) receives whatever height is left after the type row and the
    // 12dp spacer.
    Box(
        modifier = Modifier
            .height(184.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .clip(AppShapes.orderCardShape())
                .background(orderTypeColor)
                .combinedClickWithEffect(
                    key = model.order_id,
                    enabled = true,
                    pressedColor = Color.Transparent,
                    onLongClick = { onDoubleClick() },
                    onClick = { onClick() })
                .align(Alignment.TopStart)
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(3.dp)
            ) {
                OrderTypeView(model = model)
                Spacer(modifier = Modifier.size(12.dp))
                // The weight is resolved in the Column scope above, which lets the white panel
                // stretch to the bottom of the fixed-height card.
                OrderContentView(
                    model = model, modifier = Modifier.weight(1f)
                )
            }
        }

    }


}

@Composable
fun OrderTypeView(
    model: OngoingOrderItemModel
) {

    // "self_pick_up" and "take-away" share the takeaway icon. Unknown or null types fall back to
    // the dine-in icon, so painterResource always receives a valid drawable id.
    val orderTypeImageRes = when (model.order_type) {
        "in-store" -> {
            if (isBarTab(model)) {
                R.drawable.ic_home_order_type_bar_tab
            } else {
                R.drawable.ic_home_order_type_dine_in
            }
        }

        "self_pick_up" -> {
            R.drawable.ic_home_order_type_takeaway
        }

        "take-away" -> {
            R.drawable.ic_home_order_type_takeaway
        }

        "merchant-delivered" -> {
            R.drawable.ic_home_order_type_delivery
        }

        else -> {
            R.drawable.ic_home_order_type_dine_in
        }
    }

    // A bar tab uses a localized string. Other orders print the raw order type through
    // toPrintLabel, with a null type turned into an empty string first.
    val displayOrderType = if (isBarTab(model)) {
        stringResource(R.string.bar_tab_BT)
    } else {
        model.order_type.orEmpty().toPrintLabel()
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(horizontal = 9.dp)
            .padding(top = 9.dp)
            .height(24.dp)
    ) {
        Image(
            painter = painterResource(id = orderTypeImageRes),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )

        Spacer(modifier = Modifier.size(8.dp))

        Text(
            text = displayOrderType,
            style = AppTypography.orderTypeStyle().copy(
                color = AppColors.primaryTextColor()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.widthIn(max = 100.dp)
        )

        Spacer(modifier = Modifier.size(8.dp))

        // The identifier is chosen in order: bar_tab_name for bar tabs, then table_num. When
        // table_num is null or empty, "#" is prefixed to pick_up_code, so table_num "" with
        // pick_up_code "A12" shows "#A12".
        val idStr = if (isBarTab(model)) {
            model.bar_tab_name ?: ""
        } else {
            model.table_num.isNullOrEmpty().let {
                if (it) "#" + model.pick_up_code else model.table_num ?: ""
            }
        }

        // The weight(1f) and End alignment push the identifier to the right edge of the row and
        // cut it off with an ellipsis. The type label before it is capped at 100dp, so it cannot
        // squeeze this text out.
        Text(
            text = idStr,
            style = AppTypography.tableNumberStyle().copy(
                color = AppColors.primaryTextColor()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End
        )
    }

}


@Composable
fun OrderContentView(
    modifier: Modifier = Modifier, model: OngoingOrderItemModel
) {

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so every card on
    // the screen reads the same guestCountRequired flag.
    val viewModel = viewModel<NewHomeViewModel>()

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(bottomEnd = 10.dp, bottomStart = 10.dp))
            .background(Color.White)
            .padding(10.dp),
        contentAlignment = Alignment.BottomCenter

    ) {

        // 菜品数量 | 就餐人数 金额
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A null dishes_num or number_of_diners is shown as 0 rather than left blank.
            DishNumberAndNumberOfDiners(
                iconSize = 16.dp,
                dishNumber = (model.dishes_num ?: 0).toString(),
                numberOfDiners = model.number_of_diners ?: 0,
                color = AppColors.dishInfoColor(),
                showPartySize = viewModel.guestCountRequired.value
            )

            // 金额
            Text(
                PriceFormatter.format(model.total_price),
                style = AppTypography.priceStyle().copy(color = AppColors2.priceColor()),
                modifier = Modifier.height(28.dp)
            )

            // 状态
            if (showStatus(model).isNotEmpty()) {
                // The status line appears only when showStatus returns non-empty text, and it is
                // evaluated a second time here for the text itself.
                Text(
                    showStatus(model),
                    style = AppTypography.statusStyle().copy(color = AppColors.statusTextColor()),
                    modifier = Modifier.height(20.dp)
                )
                // The Column and the bottom Row are both children of the Box and overlap at the
                // bottom. These spacers keep the price and status above the orderer/duration row.
                Spacer(modifier = Modifier.size(26.dp))
            } else {
                // With no status, a 40dp spacer takes the place of the status line and its 26dp
                // spacer.
                Spacer(modifier = Modifier.size(40.dp))
            }
        }


        // This Row is drawn over the Column and aligned to the bottom of the panel. A null or
        // empty order_by is shown as "-", so the 110-width slot is never blank.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // 服务员
            OrderByView(
                orderBy = if (BooleanUtils.isTrue(model.order_by?.isNotEmpty())) model.order_by!! else "-",
                isWhiteTheme = false,
                width = 110,
            )

            // The flexible spacer pushes the duration view against the right edge, whatever width
            // the orderer view takes.
            Spacer(modifier = Modifier.weight(1f))

            //时长
            OrderTimeView(
                time = model.duration,
                isWhiteTheme = false,
                width = 60
            )

        }

        // 是否催单标记
        if (model.is_urge) {
            // The urge mark is declared last, so it draws on top of the other panel content in the
            // top-end corner. It is shown only when is_urge is true.
            Image(
                painter = painterResource(id = R.drawable.ic_home_order_urge),
                contentDescription = null,
                Modifier
                    .size(36.dp)
                    .align(Alignment.TopEnd)

            )
        }


    }

}

