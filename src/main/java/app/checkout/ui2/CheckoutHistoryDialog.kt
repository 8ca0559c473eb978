/*
 * Shows a dialog with past checkouts: a fixed-width list on the left and the selected checkout's
 * detail on the right, separated by a one-dp dashed divider. CheckOutHistoryDialog owns the
 * selected index and passes it down. CheckOutList reports row taps back through onSelect, and
 * CheckOutDetail renders the model at that index. The caller's isShow state controls visibility,
 * and it is cleared by the close icon, a back press or a tap outside. The list must not be empty:
 * the dialog reads index 0 and the total is built with reduce.
 */
package app.checkout.ui2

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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.ext.clickableNoIndication

import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.isFeeV2
import com.fensaren.module_order_list.R

import app.format.TimezoneDateManager
import app.common.util.PriceFormatter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDashDivider

/**
 * Renders one checkout in a 483dp-wide Scaffold: a top bar with the close icon and title, then a
 * lazy list of its dishes followed by a fee summary. It closes the whole dialog by writing false
 * to the shared isShow state.
 */
@Composable
fun CheckOutDetail(
    isShow: MutableState<Boolean>,
    model: CheckoutHistoryModel
) {
    //卡片padding
    val m = 24.dp

    Scaffold(
        modifier = Modifier
            .fillMaxHeight()
            .width(483.dp),
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(84.dp),
                contentAlignment = Alignment.TopStart
            ) {
                val icon = painterResource(R.drawable.ic_dialog_close)
                Image(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = m, end = m)
                        .size(22.dp)
                        .clickableNoIndication {
                            // The dialog is drawn only while this flag is true, so setting it
                            // false removes the whole dialog, not just this pane.
                            isShow.value = false
                        }
                )
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = m),
                    text = stringResource(R.string.order_list_operation_detail),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title.copy(color = AppColors2.textPrimary)
                )
            }
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CommonDashDivider(color = AppColors2.divider)
                // The top padding comes from the Scaffold's inner padding, so the first row starts
                // below the 84dp top bar instead of under it.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = it.calculateTopPadding())
                ) {
                    item(content = historySpacer)
                    // isFeeV2(model) is evaluated for each dish and again for the summary item, so
                    // dish rows and the summary always use the same fee format.
                    items(model.dishes_item_list.size) { index ->
                        CheckOutDish(model.dishes_item_list[index], isFeeV2(model))
                        // A divider is drawn only between dishes. With three dishes, dividers
                        // follow indexes 0 and 1 but not 2.
                        if (index != model.dishes_item_list.size - 1) {
                            CommonDivider(
                                modifier = Modifier.padding(
                                    horizontal = 40.dp,
                                    vertical = 16.dp
                                ), color = AppColors2.dashLine
                            )
                        }
                    }
                    item {
                        // Chooses the summary view by the same isFeeV2 check that was passed to
                        // each dish row.
                        if(isFeeV2(model)){
                            FeeV2CheckOutInfoView(model)
                        }else{
                            CheckOutInfoView(model)
                        }
                    }
                }

            }

        }
    )
}

/**
 * Shows the history dialog while isShow is true, with the list on the left and the detail for the
 * selected entry on the right.
 */
@Composable
fun CheckOutHistoryDialog(
    isShow: MutableState<Boolean>,
    checkoutList: List<CheckoutHistoryModel>
) {
    if (isShow.value) {
        // The remember call sits inside the isShow branch, so closing the dialog drops this state
        // and reopening it selects index 0 again.
        val selectedIndex = remember { mutableStateOf(0) }
        // usePlatformDefaultWidth is false so the fixed 757dp row below sets the dialog's width
        // instead of the platform default.
        Dialog(
            onDismissRequest = {
                isShow.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // clip comes before background, so the white fill takes the card shape's corners.
            Row(
                modifier = Modifier
                    .size(757.dp, 525.dp)
                    .clip(AppShapes.card)
                    // consumes clicks inside the dialog content
                    .clickableNoIndication {

                    }
                    .background(Color.White),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a row writes its index here, which recomposes both the highlight in the
                // list and the detail pane.
                CheckOutList(checkoutList, selectedIndex.value) {
                    selectedIndex.value = it
                }

                CommonDashDivider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp),
                    color = AppColors2.divider
                )

                // Index 0 is read right away, so checkoutList needs at least one entry.
                CheckOutDetail(isShow, checkoutList[selectedIndex.value])
            }
        }
    }
}

/**
 * Draws the 274dp history column: a title bar, one 76dp row per checkout with the selected row
 * highlighted, and a footer with the sum of all fares.
 */
@Composable
fun CheckOutList(
    list: List<CheckoutHistoryModel>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit
) {
    Scaffold(
        modifier = Modifier.fillMaxHeight().width(274.dp),
        topBar = historyTitle,
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // reduce has no initial value, so the list must have at least one entry. For
                // example, display totals 1200 and 350 give 1550, and that sum is passed to
                // formatWithCurrency.
                val money = list.map { it.fare.display_total }.reduce { acc, l -> acc + l }
                CommonDivider(color = AppColors2.divider)
                Row(
                    modifier = Modifier
                        .padding(horizontal = 40.dp, vertical = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.common_total),
                        style = AppTypography.body.copy(color = AppColors2.textPrimary)
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(money),
                        style = AppTypography.price.copy(color = AppColors2.accent)
                    )
                }
            }
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CommonDashDivider(color = AppColors2.divider)
                // Both inner paddings from the Scaffold are applied, so no row is hidden behind
                // the title bar or the total footer.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = it.calculateBottomPadding())
                        .padding(top = it.calculateTopPadding())
                ) {
                    items(list.size) { index ->
                        val item = list[index]
                        // reduce would throw on an empty list, so the null or empty case returns
                        // 0. Quantities 2, 1 and 3 give 6.
                        val productsCount = if (!item.dishes_item_list.isNullOrEmpty()) {
                            item.dishes_item_list.map { dish -> dish.quantity }
                                .reduce { acc, i -> acc + i }
                        } else {
                            0
                        }
                        // background comes before padding, so the highlight fills the full row
                        // width. clickable comes after padding, so only the area inside the 40dp
                        // side insets takes taps.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(76.dp)
                                .background(
                                    color = if (selectedIndex == index) {
                                        AppColors2.selected
                                    } else {
                                        Color.White
                                    }
                                )
                                .padding(horizontal = 40.dp)
                                .clickableNoIndication {
                                    onSelect(index)
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // A non-blank seat number replaces the product count in the label.
                                // The seat text is appended directly after the resource string,
                                // with no separator added here.
                                Text(
                                    text = if (item.seat_number.isNullOrBlank()) {
                                        stringResource(R.string.order_products) + ": $productsCount"
                                    } else {
                                        stringResource(R.string.seat_order_seat) + item.seat_number
                                    },
                                    style = AppTypography.caption.copy(color = AppColors2.textPrimary)
                                )
                                Text(
                                    text = PriceFormatter.formatWithCurrency(item.fare.display_total),
                                    style = AppTypography.caption.copy(color = AppColors2.textPrimary)
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // create_at is passed to TimezoneDateManager with an hour-and-minute
                            // pattern, so the row shows a time but no date.
                            Text(
                                text = TimezoneDateManager.formatMillis(item.create_at, "HH:mm"),
                                style = AppTypography.caption.copy(
                                    color = AppColors2.textSecondary
                                )
                            )
                        }
                        // No divider is drawn under the selected row or under the row just above
                        // it, so the highlight has no line on either side. With selectedIndex 2,
                        // rows 1 and 2 get no divider. With selectedIndex 0, only row 0 loses its
                        // divider.
                        if (index != selectedIndex && index != selectedIndex - 1) {
                            CommonDivider(color = AppColors2.dashLine)
                        }
                    }
                }
            }
        }
    )
}
