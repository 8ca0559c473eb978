/*
 * Renders the summary header of an in-store order's detail drawer. It is an 88dp rounded card with
 * a status panel on the left and a two-column label/value grid on the right.
 * InStoreHistoryDetailSummaryInfo lays out the card and passes the same OrderDetailV4 to
 * OrderStatusView and GridView. OrderStatusView maps the status string to an icon, text and
 * background colour, and shows TableNumAndPickupCode above them. Nothing is stored: each
 * recomposition rebuilds every row and label from the order passed in. Only the order ID row
 * offers a copy action.
 */
package com.fensaren.module_order_list.detail.ui.view.drawerView.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.common.util.PriceFormatter
import app.common.util.ToastUtil
import app.order.text.OrderLabels
import app.tabs.CommonButton
import app.ui.model.OrderStatusViewData
import app.ui.model.SummaryInfoGridItem

import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.isBarTabOrder
import com.fensaren.module_order_list.R

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun GridView(orderDetail: OrderDetailV4) {
    // The list order sets the placement. With two fixed columns, index 0 (order ID) and 2 (server)
    // go in the left column, and 1 (total) and 3 (source) go in the right. The server value falls
    // back to "-" when order_by is null or empty, so the !! only runs on a non-empty value. A null
    // origin is passed as an empty string to the label formatter.
    val list = listOf(
        SummaryInfoGridItem(
            label = stringResource(R.string.order_id),
            value = orderDetail.order_id,
            allowCopy = true
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.order_detail_total),
            value = PriceFormatter.formatWithCurrency(orderDetail.fare.receivable_total),
            isBold = true
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.server),
            value = if (orderDetail.order_by.isNullOrEmpty()) "-" else orderDetail.order_by!!
        ),
        SummaryInfoGridItem(
            label = stringResource(R.string.new_print_order_source),
            value = OrderLabels.formatFilterValue(
                FilterType.Source,
                orderDetail.origin ?: ""
            )
        )
    )
    // The grid fills the card's 88dp height. After 16dp top and bottom padding, 56dp remain for
    // two rows separated by 16dp. Because the grid is lazy, any taller content scrolls inside it
    // instead of enlarging the card.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        itemsIndexed(list) { index, item ->
            // Left-column cells are fixed-width; right-column cells size to their content
            Row(
                modifier = Modifier.width(if (index % 2 == 0) 380.dp else Dp.Unspecified),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Uses the same parity test as the cell width above. Left-column labels get 100dp
                // and right-column labels get 120dp.
                val isLeftColumn = index % 2 == 0
                Text(
                    text = item.label,
                    style = AppTypography.summary().copy(
                        color = AppColors.secondaryText()
                    ),
                    modifier = Modifier.width(if (isLeftColumn) 100.dp else 120.dp)
                )
                // Weight gives the value whatever width the label and the 20dp gap leave over. In
                // a 380dp left cell that is 380 - 100 - 20 = 260dp.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.weight(1f)
                ) {
                    // Limited to one line with an ellipsis, so a long value is clipped instead of
                    // wrapping. Copying still uses the full string.
                    Text(
                        text = item.value,
                        style = (if (item.isBold) AppTypography.summaryBold() else AppTypography.summary())
                            .copy(
                                color = AppColors2.valueColor(),
                            ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The button appears only when an item is flagged and has text. Only the order
                    // ID is flagged, so an empty order ID shows no copy button.
                    if (item.allowCopy && item.value.isNotEmpty()) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(start = 8.dp)
                        ) {
                            CommonButton(
                                backgroundColor = Color.Transparent,
                                modifier = Modifier
                                    .height(20.dp)
                                    .clip(AppShapes.buttonShape())
                                    .border(
                                        width = 1.dp,
                                        color = AppColors.accentColor(),
                                        shape = AppShapes.buttonShape()
                                    ),
                                text = stringResource(R.string.copy),
                                textStyle = AppTypography.button().copy(
                                    color = AppColors.accentColor()
                                ),
                                padding = PaddingValues(horizontal = 8.dp)
                            ) {
                                // Copies the untruncated value, then shows the success toast
                                // without checking the result of the copy.
                                ClipboardUtils.copyText(item.value)
                                ToastUtil.showSuccess(R.string.order_copy_success)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun InStoreHistoryDetailSummaryInfo(orderDetail: OrderDetailV4) {

    // The 12dp clip follows the padding and height, so it rounds the inner 88dp area. Both the
    // status background and the grid are clipped to those corners.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
            .fillMaxWidth()
            .height(88.dp)
            .clip(RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The status panel has a fixed 200dp width. The weighted row beside it gives the grid all
        // remaining width.
        Box(
            modifier = Modifier
                .width(200.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            OrderStatusView(orderDetail)
        }

        Row(
            Modifier
                .weight(1f)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            GridView(orderDetail)
        }
    }
}

@Composable
fun OrderStatusView(orderDetail: OrderDetailV4) {
    // Status strings must match exactly. PAID maps to the "completed" text. Any other value falls
    // to the else branch, which shows no icon and empty text on the neutral background.
    val statusViewData = when (orderDetail.status) {
        "REFUNDED" -> {
            OrderStatusViewData(
                painter = painterResource(id = R.drawable.ic_tips_error),
                statusText = stringResource(R.string.order_status_refunded),
                backgroundColor = AppColors.refundedColor(),
            )
        }

        "PAID" -> {
            OrderStatusViewData(
                painter = painterResource(id = R.drawable.ic_tips_success),
                statusText = stringResource(R.string.order_status_completed),
                backgroundColor = AppColors.paidColor(),
            )
        }

        "CANCELLED" -> {
            OrderStatusViewData(
                painter = painterResource(id = R.drawable.ic_tips_error),
                statusText = stringResource(R.string.order_status_canceled),
                backgroundColor = AppColors.neutralColor(),
            )
        }

        else -> {
            OrderStatusViewData(
                painter = null,
                statusText = "",
                backgroundColor = AppColors.neutralColor(),
            )
        }
    }
    // Fills the 200dp by 88dp panel, so the status colour covers the whole left side of the card.
    // The column is centred within it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(statusViewData.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The table or pickup line sits above the status line, with 8dp spacing between them.
            TableNumAndPickupCode(orderDetail)
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is tinted white whatever the drawable's own colours. It is skipped
                // entirely when no painter is set, which happens for unknown statuses.
                statusViewData.painter?.let { painter ->
                    Image(
                        painter = painter,
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
                // The text is drawn even when empty, so the unknown-status case still reserves a
                // line under the table/pickup row.
                Text(
                    text = statusViewData.statusText,
                    style = AppTypography.status().copy(
                        color = AppColors.primaryText()
                    )
                )
            }
        }

    }
}

@Composable
fun TableNumAndPickupCode(orderDetail: OrderDetailV4) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Bar tab orders show the customer name instead of the table and pickup code. The name is
        // an empty string when the tab info or the name is null.
        if (orderDetail.isBarTabOrder()) {
            Text(
                text = orderDetail.bar_tab_info?.customer_name.orEmpty(),
                color = AppColors.primaryText(),
                style = AppTypography.body()
            )
        } else {
            // The table number is shown only when it is non-null and non-empty. The check returns
            // null otherwise, so nothing is drawn.
            orderDetail.table?.table_num.takeIf { it?.isNotEmpty() == true }?.let { tableNum ->
                Text(
                    text = tableNum,
                    color = AppColors.primaryText(),
                    style = AppTypography.body()
                )
            }

            // With table "12" and pickup code "A7", the row reads "12 (#A7)". With no table it
            // reads "#A7". When both are empty, the row stays empty.
            orderDetail.pick_up_code.takeIf { it?.isNotEmpty() == true }?.let { pickupCode ->
                // Shown in parentheses after the table number when one is present
                val displayText = if (orderDetail.table?.table_num.isNullOrEmpty()) {
                    "#${pickupCode}"
                } else {
                    " (#${pickupCode})"
                }
                Text(
                    text = displayText,
                    color = AppColors.primaryText(),
                    style = AppTypography.body()
                )
            }
        }
    }
}
