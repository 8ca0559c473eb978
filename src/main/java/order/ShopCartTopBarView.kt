/*
 * Builds the top bar of a shopping cart screen: a 60dp header row with the order type (or a layout
 * the caller supplies), a table button or template slot, and a more button, followed by a customer
 * summary when a customer is attached. ShopCartTopBarView keeps two remembered flags that decide
 * whether the people-number dialog or the seat-choice dialog is shown. Tapping the people area
 * sets one of these flags, chosen by isPdv, and each dialog clears its flag when confirmed or
 * dismissed. ShopCartTopBarCustomerInfoView reads the customer model from CustomerState and shows
 * balance, points and voucher counts, highlighting values that are not zero. Most actions are
 * handed back to the caller through optional callbacks.
 */
package order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.customer.state.CustomerState
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import dialog.CustomerAddContent
import dialog2.chooseSeatDialog
import dining.EditSelroRexNumberDialog
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonVerticalDivider
import ui.common.OrderTypeInfo

import com.fensaren.module_common.R

/**
 * Shows the customer card from CustomerAddContent above one 20dp-high row of balance, points and
 * vouchers. Each figure uses the default colour when it is zero and the highlight colour
 * otherwise.
 */
@Composable
fun ShopCartTopBarCustomerInfoView(
    customerInfoViewState: CustomerState,
    needEdit: Boolean = false,
    onCustomerClick: (() -> Unit)? = null
) {
    // Takes the customer model once per composition, and the three figures below all come from
    // this single snapshot.
    val customerModel = customerInfoViewState.customerState.value
    val onlineWallet = customerModel.wallet
    val point = customerModel.point_count
    // Voucher count falls back in order: coupon_info.valid_count, then coupon_count, then 0L. For
    // example, a null coupon_info with coupon_count 3 gives 3, and if both are null the count is
    // 0.
    val couponCount = customerModel.coupon_info?.valid_count
        ?: customerModel.coupon_count
        ?: 0L

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        CustomerAddContent(
            Modifier.fillMaxWidth(),
            customerInfoViewState,
            needEdit,
            onClick = onCustomerClick
        )
        // The balance group is at least 120dp wide, and points and vouchers split the remaining
        // width equally through weight(1f), with 20dp between groups.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .height(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Row(
                Modifier.widthIn(min = 120.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.reload_balance) + ": ",
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryTextColor())
                )
                // A null wallet is shown as a formatted zero and uses the default colour, the same
                // as an actual zero balance.
                Text(
                    PriceFormatter.formatWithCurrency(onlineWallet ?: 0L),
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(
                        color = if ((onlineWallet ?: 0L) == 0L) AppColors.defaultTextColor() else AppColors2.highlightColor()
                    )
                )
            }

            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.screen2_points) + ": ",
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryTextColor())
                )
                Text(
                    point.toString(),
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(
                        color = if (point == 0) AppColors.defaultTextColor() else AppColors2.highlightColor()
                    )
                )
            }

            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.voucher) + ": ",
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryTextColor())
                )
                // Only the voucher value sets ellipsis overflow. It is compared with 0L because
                // couponCount is a Long after the fallback chain.
                Text(
                    couponCount.toString(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.infoTextStyle().copy(
                        color = if (couponCount == 0L) AppColors.defaultTextColor() else AppColors2.highlightColor()
                    )
                )
            }
        }

        // Leaves an 18dp gap below the figures row before whatever follows the bar.
        Spacer(Modifier.height(18.dp))
    }
}

/**
 * Renders the cart header and owns the visibility of the people-number and seat dialogs. Table,
 * seat and people values come from the caller, and changes are reported back through
 * onPeopleNumberChanged and onSeatNameChanged rather than stored here.
 */
@Composable
fun ShopCartTopBarView(
    orderType: String,
    customerInfoViewState: CustomerState,
    peopleNumber: Int? = null,
    tableNumber: String? = null,
    subtitle: String? = null,
    detail: String? = null,
    showDetail: Boolean = false,
    isHighlighted: Boolean = false,
    needShowEdit: Boolean = false,
    needShowTable: Boolean = false,
    isPdv: Boolean = false,
    isConfirmed: Boolean = false,
    isInverted : Boolean = false,
    needDivider: Boolean = true,
    onDineInClick: (() -> Unit)? = null,
    seatName: String? = null,
    orderTypeSubLayout: (() -> Unit)? = null,
    templateLayout: (@Composable () -> Unit)? = null,
    onPeopleNumberChanged: ((Int) -> Unit)? = null,           // send current people number
    onSeatNameChanged: ((Int) -> Unit)? = null,               // send current seat ID
    onDineInSeatIdConfirmClick: (() -> Unit)? = null,
    onDineInPeopleNumberEditClick: (() -> Unit)? = null,
    onStorePickMoreClick: (() -> Unit)? = null,
    storeTypeMoreLayout: (@Composable () -> Unit)? = null,
    customOrderTypeLayout: (@Composable () -> Unit)? = null,
    onCustomerInfoClick: (() -> Unit)? = null
) {
    // These flags are remembered, so they survive recomposition. They are reset only when this
    // composable leaves composition or a dialog closes itself.
    var needShowPeopleEdit by remember { mutableStateOf(false) }
    var needShowSeatConfirm by remember { mutableStateOf(false) }
    // The inverted style pairs white text with invertedBackground and also suppresses the divider
    // further down.
    val mainFontColor = if(isInverted) Color.White else AppColors.defaultTextColor()
    // True only when showDetail is set, tableNumber is non-empty, and isPdv or needShowTable
    // holds. For example, showDetail true with tableNumber "" gives false whatever the other flags
    // are.
    val needShowTableName = !(!showDetail || tableNumber.isNullOrEmpty()) && (isPdv || needShowTable)

    // Does nothing once isConfirmed is true. Otherwise PDV mode opens the seat dialog and any
    // other mode opens the people-number dialog.
    val onDiningMoreClick = {
        if(!isConfirmed){
            //If isPDV is true, the modal is used for selecting a dining table
            if (isPdv) {
                needShowSeatConfirm = true
            } else {
                // Otherwise, the modal is for entering the number of dining people
                needShowPeopleEdit = true
            }
        }
    }

    Column(
        Modifier
            .fillMaxWidth()
            .background(if(isInverted)AppColors.invertedBackground() else AppColors.defaultBackground()),
        Arrangement.Top,
        Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Order Type and table number and people number
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // Order Type and table number and people number
                    if (customOrderTypeLayout == null) {
                        // The people click opens a dialog first and then calls
                        // onDineInPeopleNumberEditClick. That callback still fires when
                        // isConfirmed blocks the dialog.
                        OrderTypeInfo(
                            orderType,
                            peopleNumber,
                            tableNumber,
                            subtitle,
                            detail,
                            showDetail,
                            isHighlighted,
                            needShowTableName,
                            color = mainFontColor,
                            onClick = onDineInClick,
                            onPeopleClick = {
                                onDiningMoreClick()
                                onDineInPeopleNumberEditClick?.invoke()
                            }
                        )
                    } else {
                        // A custom layout replaces OrderTypeInfo entirely, so the people click
                        // path that opens the dialogs is not wired up in this case.
                        customOrderTypeLayout()
                    }
                }

                // button
                if (orderType == "in-store") {
                    // Table button only while no table number is set
                    if (tableNumber.isNullOrEmpty() && orderTypeSubLayout != null) {
                        // An empty or null seatName shows the common_table label in the
                        // placeholder colour. A set seatName is shown in the selected colour.
                        val isEmpty = seatName.isNullOrEmpty()
                        // Appears only for "in-store" orders that have no table number and a
                        // non-null orderTypeSubLayout, and tapping it just invokes that callback.
                        Box(
                            modifier = Modifier
                                .height(40.dp)
                                .width(120.dp)
                                .clip(AppShapes.buttonShape())
                                .background(Color.White)
                                .padding(horizontal = 12.dp)
                                .clickableNoIndication(onClick = { orderTypeSubLayout() }),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Text(
                                text = if (seatName.isNullOrEmpty()) stringResource(R.string.common_table) else seatName,
                                style = AppTypography.buttonTextStyle().copy(
                                    color = if (isEmpty) AppColors.placeholderTextColor() else AppColors.selectedTextColor()
                                ),
                            )
                        }
                    }
                }
                else {
                        // Orders that are not "in-store" get the templateLayout slot in the same
                        // position instead of the table button.
                        templateLayout?.invoke()

                }
                // MoreButton
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(64.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is always drawn. A null onStorePickMoreClick makes the tap do
                    // nothing.
                    Image(
                        modifier = Modifier.size(24.dp).clickableNoIndication(onClick = { onStorePickMoreClick?.invoke() }),
                        painter = painterResource(R.drawable.ic_shop_cart_more),
                        contentDescription = null,
                    )
                    // Drawn in the same centred Box as the icon, so this content is laid over the
                    // icon area rather than beside it.
                    storeTypeMoreLayout?.invoke()
                }
            }
            // Draws the divider at the start edge of the 60dp header only when needDivider is true
            // and the bar is not inverted.
            if(needDivider && !isInverted) {
                CommonVerticalDivider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.CenterStart), color = AppColors.defaultTextColor()
                )
            }
        }

        // The customer section appears only when user_id is neither null nor empty.
        if (!customerInfoViewState.customerState.value.user_id.isNullOrEmpty()) {
            ShopCartTopBarCustomerInfoView(
                customerInfoViewState = customerInfoViewState,
                needEdit = needShowEdit,
                onCustomerClick = onCustomerInfoClick
            )
        }
    }

    if (needShowPeopleEdit) {
        // A missing people count opens the dialog at 1, and a missing table number is passed as an
        // empty string.
        val number = peopleNumber ?: 1
        val table = tableNumber ?: ""
        // Confirm forwards the new number to onPeopleNumberChanged and then closes the dialog.
        // Dismiss only closes it, without calling back.
        EditSelroRexNumberDialog(
            number,
            table,
            { newNumber ->
                //setting dialog
                onPeopleNumberChanged?.invoke(newNumber)
                //dismiss modal
                needShowPeopleEdit = false
            },
            { needShowPeopleEdit = false })
    }
    if (needShowSeatConfirm) {
        // The seat dialog is seeded with the people count, defaulting to 1. Confirm reports the
        // chosen Int to onSeatNameChanged, then calls onDineInSeatIdConfirmClick, then hides the
        // dialog, and the trailing lambda handles dismissal.
        chooseSeatDialog(
            peopleNumber ?: 1,
            onConfirm = { newSeatName ->
                //setting dialog
                onSeatNameChanged?.invoke(newSeatName)
                onDineInSeatIdConfirmClick?.invoke()
                //dismiss modal
                needShowSeatConfirm = false
            },
        ) { needShowSeatConfirm = false }
    }
}
