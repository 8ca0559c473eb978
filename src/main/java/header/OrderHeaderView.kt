package header

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.OrderInfoState
import dialog2.chooseSeatDialog
import dining.EditSelroRexNumberDialog
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.OrderTypeInfo

/**
 * The header of a new order's cart: the order type with its table (in-store) or title (bar tab,
 * sub type), the diners and, when ordering by seat, the seats; then the customer's phone, the meal
 * number and the order's note. Changing the table, the diners or the seat is offered only while
 * [isEditable] (the order is neither being sent nor placed). The [dialogs] the header's buttons
 * open (bar tab, customer list) are composed with it.
 */
@Composable
fun orderHeaderView(
    deliveryMethod: String,
    customerPhone: String,
    orderInfo: OrderInfoState,
    guestCount: Int,
    orderTitle: String,
    orderNumber: String,
    isShopCart: Boolean,
    hasTableCode: Boolean,
    isEditable: Boolean,
    isSubmitting: Boolean,
    isOrderPlaced: Boolean,
    remark: String,
    selectedSeats: List<Int>,
    lockedSeats: List<Int>,
    selfDeliveryContent: (@Composable () -> Unit)? = null,
    onTableClick: () -> Unit = {},
    onChangeTableClick: () -> Unit = {},
    extraContent: @Composable () -> Unit = {},
    onGuestCountChange: (Int) -> Unit = {},
    onSeatSelected: (Int) -> Unit = {},
    onGuestCountIncrease: () -> Unit = {},
    onSeatSwitch: (Int) -> Unit = {},
    onMoreClick: () -> Unit = {},
    onBarTabClick: () -> Unit = {},
    dialogs: @Composable () -> Unit = {},
) {
    var showGuestDialog by remember { mutableStateOf(false) }
    var showSeatDialog by remember { mutableStateOf(false) }
    val isBarTab = deliveryMethod == "bar_tab"
    val tableNum = orderInfo.getTableNum()

    Column(
        Modifier
            .fillMaxWidth()
            .background(AppColors.defaultBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                OrderTypeInfo(
                    orderType = deliveryMethod,
                    peopleNumber = guestCount,
                    name = orderTitle,
                    tabName = orderTitle,
                    tableNo = if (hasTableCode) tableNum else null,
                    showName = orderTitle.isNotEmpty(),
                    isTab = isBarTab,
                    showPeople = deliveryMethod == "in-store" && !isBarTab,
                    onClick = {
                        // A placed table order keeps its table; the cart's own order may change it.
                        if (isShopCart && hasTableCode && isEditable) onChangeTableClick()
                    },
                    onPeopleClick = {
                        if (isEditable) showGuestDialog = true
                    }
                )
            }
            // In-store orders without a table get a table button.
            if (deliveryMethod == "in-store" && !hasTableCode && !isBarTab) {
                Box(
                    modifier = Modifier
                        .height(40.dp)
                        .background(AppColors2.cardBackground(), AppShapes.buttonShape())
                        .padding(horizontal = 12.dp)
                        .clickableNoIndication(onClick = { if (isEditable) onTableClick() }),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = stringResource(R.string.common_table),
                        style = AppTypography.buttonTextStyle().copy(color = AppColors.placeholderTextColor())
                    )
                }
            }
            if (isBarTab) {
                Image(
                    painter = painterResource(R.drawable.ic_home_order_type_bar_tab),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(24.dp)
                        .clickableNoIndication(onClick = onBarTabClick)
                )
            }
            Box(Modifier.padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
                Image(
                    painter = painterResource(R.drawable.ic_shop_cart_more),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickableNoIndication(onClick = { if (!isSubmitting) onMoreClick() })
                )
            }
        }

        // Ordering by seat: one chip per seat; the chosen one takes the next dishes.
        if (selectedSeats.isNotEmpty()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                selectedSeats.forEach { seat ->
                    val hasDishes = seat in lockedSeats
                    Text(
                        text = stringResource(R.string.seat_order_seat) + " $seat",
                        modifier = Modifier
                            .background(
                                if (hasDishes) AppColors2.cardBackground() else AppColors.defaultBackground(),
                                AppShapes.buttonShape()
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                            .clickableNoIndication(onClick = { if (isEditable) onSeatSwitch(seat) }),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary())
                    )
                }
                if (isEditable) {
                    Text(
                        text = "+",
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                            .clickableNoIndication(onClick = onGuestCountIncrease),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary())
                    )
                    Text(
                        text = stringResource(R.string.seat_order_select_seat),
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                            .clickableNoIndication(onClick = { showSeatDialog = true }),
                        style = AppTypography.body().copy(color = AppColors2.textSecondary())
                    )
                }
            }
        }

        val infoLines = listOfNotNull(
            customerPhone.takeIf { it.isNotEmpty() },
            orderNumber.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.table_meal_number) + ": " + it },
            remark.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.common_notes) + ": " + it },
        )
        infoLines.forEach { line ->
            Text(
                text = line,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
                style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryTextColor()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (!isOrderPlaced) {
            extraContent()
        }
        selfDeliveryContent?.invoke()
        Spacer(Modifier.height(8.dp))
    }

    if (showGuestDialog) {
        EditSelroRexNumberDialog(
            peopleNumber = guestCount,
            tableNumber = tableNum,
            onConfirm = {
                onGuestCountChange(it)
                showGuestDialog = false
            },
            onDismissRequest = { showGuestDialog = false }
        )
    }
    if (showSeatDialog) {
        chooseSeatDialog(
            seatCount = maxOf(guestCount, 1),
            onConfirm = {
                onSeatSelected(it)
                showSeatDialog = false
            },
            onAdd = onGuestCountIncrease,
            onDismissRequest = { showSeatDialog = false }
        )
    }
    dialogs()
}
