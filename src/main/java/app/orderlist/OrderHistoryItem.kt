/*
 * Renders one row of an order history table for a single OrderItemModel, and a tap on the row
 * picks that order for the shared detail view model. Each cell is a fixed-width Text or Row. Its
 * width comes from TableWidthCalculator.columnWidth, keyed by a column index and by whether tips
 * are enabled. The row scrolls horizontally with the ScrollState passed in, so rows given the same
 * state scroll together. When MoneyFormatter.isTipsEnable() is true, two extra columns are
 * inserted before the time columns and the later indices move up by two.
 */
package app.orderlist

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.res.stringResource
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.order.text.OrderLabels
import ui.sizes.TableWidthCalculator
import app.format.TimezoneDateManager
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * index is this row's position; it is compared with and written to the view model's selected
 * index, so each row needs a distinct index for only one row to be highlighted.
 */
@Composable
fun OrderHistoryItemView(orderModelItem: OrderItemModel,index:Int,scrollState: ScrollState) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every row
    // under the same owner reads and writes the same selection state.
    val orderDetailViewModel: OrderDetailViewModel = viewModel()

    // The background is applied before the 16dp start padding, so the highlight also covers the
    // padded area at the row's start.
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(65.dp)
        .background(
            if (orderDetailViewModel.detailIndexState.value == index) {
                // Only the row whose index equals the stored selected index gets the selected
                // color; all others stay white.
                AppColors2.selectedRow()
            } else {
                Color.White
            }
        )
        .padding(start = 16.dp)
        .clickableNoIndication { // click selects this order for the detail view
            // The index is stored first, then the table or pickup label is built and written for
            // the same order.
            orderDetailViewModel.setDetailIndex(index)

            // Builds the same label as the table column below. With table_num "A3" and
            // pick_up_code "12" it becomes "A3(#12)"; with a blank table number it becomes "#12";
            // when both are null or blank it stays empty.
            val tableOrMealNum = StringBuilder()
            if (orderModelItem.table_num.isNullOrBlank()) {
                //table number is empty,meal number is full: #meal number
                if (!orderModelItem.pick_up_code.isNullOrBlank()) {
                    tableOrMealNum.append("#").append(orderModelItem.pick_up_code)
                }
            } else {
                //if table number is full
                tableOrMealNum.append(orderModelItem.table_num)

                //meal number is full:(#meal number)
                if (!orderModelItem.pick_up_code.isNullOrBlank()) {
                    tableOrMealNum.append("(#").append(orderModelItem.pick_up_code).append(")")
                }
            }

            // Only the finished string is passed on, so the detail view gets the label without the
            // order model.
            orderDetailViewModel.tableOrMealNumState.value = tableOrMealNum.toString()
        }
        .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {

        //order id
        Text(
            text = orderModelItem.order_id,
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    0,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = AppTypography.cellText(),
        )

        //table id or meal id
        val tableOrMealNum = StringBuilder()
        // Same rules as the click handler: the table number comes first with the pickup code as a
        // "(#code)" suffix, or the code appears alone as "#code" when there is no table.
        if (orderModelItem.table_num.isNullOrBlank()) {
            //table number is empty,meal number is full: #meal number
            if (!orderModelItem.pick_up_code.isNullOrBlank()) {
                tableOrMealNum.append("#").append(orderModelItem.pick_up_code)
            }
        } else {
            //if table number is full
            tableOrMealNum.append(orderModelItem.table_num)

            //meal number is full:(#meal number)
            if (!orderModelItem.pick_up_code.isNullOrBlank()) {
                tableOrMealNum.append("(#").append(orderModelItem.pick_up_code).append(")")
            }
        }
        // Column 1 uses the table-number color and the secondary text style, unlike the
        // neighbouring cells.
        Text(
            text = tableOrMealNum.toString(),
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    1,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.tableNumberText(),
            style = AppTypography.secondaryCellText(),
        )


        //order type
        Text(
            text =  OrderLabels.formatFilterValue(FilterType.Type,orderModelItem.order_type),
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    2,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = AppTypography.cellText(),
        )

        //payment method
        Text(
            text = OrderLabels.formatFilterValue(FilterType.PaymentMethod,orderModelItem.payment_method,orderModelItem.pay_channels),

            Modifier.width(
                TableWidthCalculator.columnWidth(
                    3,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = AppTypography.cellText(),
        )

        //order status: paid, unpaid...
        val statusColor:Color
        // Only the exact strings "PAID" and "UNPAID" get their own colors; any other status value
        // falls to the default color, while the label text still comes from OrderLabels.
        when(orderModelItem.status){
            "PAID"-> statusColor = AppColors2.paidStatus()
            "UNPAID"-> statusColor = AppColors2.unpaidStatus()
            else -> {
                statusColor = AppColors2.defaultStatus()
            }
        }
        // Wrapping the status Text in a fixed-width Row keeps column 4 at its set width while the
        // Text only takes the space its content needs.
        Row(
            modifier = Modifier.width(
                TableWidthCalculator.columnWidth(
                    4,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //order status
            Text(
                text = OrderLabels.formatFilterValue(FilterType.Status,orderModelItem.status),
                style = AppTypography.secondaryCellText().copy(color = statusColor),
                )
        }

        // the tips columns shift the index of the columns after them
        var columnIndex = 5

        // Column trace: with tips off, the update, create and pay columns use 5, 6 and 7; with
        // tips on, staff takes 5 and tips 6, so the time columns use 7, 8 and 9. A null staff name
        // shows as a dash.
        if (MoneyFormatter.isTipsEnable()) {
            //last checkout shift staff name
            Text(
                text = orderModelItem.last_checkout_shift_staff?:"——",
                modifier = Modifier.width(
                    TableWidthCalculator.columnWidth(
                        columnIndex++,
                        MoneyFormatter.isTipsEnable()
                    ).dp
                ),
                color = AppColors2.primaryText(),
                textAlign = TextAlign.Start,
                style = AppTypography.cellText(),
            )
        }


        // In both branches this column takes exactly one index, so the time columns after it keep
        // the same positions whichever branch runs.
        if (MoneyFormatter.isTipsEnable()) {

            // A null tips object and a tips object with a null total_tips both go to the badge
            // branch.
            if (orderModelItem.tips?.total_tips != null) {
                //have tips income
                val ratio = orderModelItem.tips?.ratio?:""
                // The ratio is added only when non-empty: ratio "15" gives the formatted amount
                // followed by " , 15%", and a null ratio becomes "", which leaves just the amount.
                Text(
                    text = "${MoneyFormatter.formatCurrency(orderModelItem.tips?.total_tips?:0L)}${if (ratio.isNotEmpty()) " , $ratio%" else ""}",
                    modifier = Modifier.width(
                        TableWidthCalculator.columnWidth(
                            columnIndex++,
                            MoneyFormatter.isTipsEnable()
                        ).dp
                    ),
                    color = AppColors2.primaryText(),
                    textAlign = TextAlign.Start,
                    style = AppTypography.cellText(),
                )
            } else {
                //tips not entered
                Row(modifier = Modifier.width(
                    TableWidthCalculator.columnWidth(
                        columnIndex++,
                        MoneyFormatter.isTipsEnable()
                    ).dp
                ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {

                    // The badge is clipped to the badge shape and fixed at 24dp high, and its
                    // label is centered with 8dp of padding on each side.
                    Box(
                        modifier = Modifier
                            .clip(AppShapes.badgeShape())
                            .height(24.dp)
                            .background(AppColors2.tipsBadgeBackground())
                    ) {

                        // The label is read from string resources, so it follows the app's current
                        // locale.
                        Text(
                            text = stringResource(R.string.tips_not_entered),
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .align(Alignment.Center),
                            style = AppTypography.secondaryCellText()
                                .copy(color = AppColors2.tipsBadgeText()),
                        )



                    } //Box(

                }// Row(

            }

        }

        //update time
        Text(
            text = (TimezoneDateManager.formatMillis(orderModelItem.update_at, "yyyy-MM-dd HH:mm")),
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    columnIndex++,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = AppTypography.cellText(),
        )

        //create time
        Text(
            text = (TimezoneDateManager.formatMillis(orderModelItem.create_at, "yyyy-MM-dd HH:mm")),
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    columnIndex++,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = AppTypography.cellText(),
        )

        //pay time
        Text(
            text = if (orderModelItem.pay_time == 0L){"——"}else{ (TimezoneDateManager.formatMillis(orderModelItem.pay_time, "yyyy-MM-dd HH:mm")) },
            Modifier.width(
                TableWidthCalculator.columnWidth(
                    columnIndex,
                    MoneyFormatter.isTipsEnable()
                ).dp
            ),
            color = AppColors2.primaryText(),
            style = if (orderModelItem.pay_time == 0L){
                // A pay_time of 0 is shown as a dash in the secondary style instead of a formatted
                // time; this last column reads columnIndex without advancing it.
                AppTypography.secondaryCellText()
            }else{
                // Any nonzero pay_time is formatted with the same "yyyy-MM-dd HH:mm" pattern as
                // the update and create columns.
                AppTypography.cellText()
            },
            textAlign = TextAlign.Start,
        )
    } // Row(
}
