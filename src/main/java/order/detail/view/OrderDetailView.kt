/*
 * Draws the order detail body in Compose. OrderDetailView shows a header, an order-type row and
 * contact info, then lists the dishes. Seat orders are listed by seat through SeatDishItemView;
 * other orders go sub-order by sub-order through SubOrderTitleView and SubDishView. Tapping a
 * cancelled sub-order's icon opens a confirm dialog, and confirming calls the shared view model's
 * markAsAbnormal with a MarkAbnormalSuccessAction.
 */
package order.detail.view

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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.order.model.detail_v2.ext.subOrdersGroupBySeat
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import app.format.TimezoneDateManager
import app.order.text.OrderLabels
import app.ext.clickWithEffect
import ui.common.CommonDivider
import ui.common.commonDialog
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import order.unpaid.detail.ConsigneeInfoView

@Composable
fun OrderDetailView(order: OrderDetailModel?) {
    // Nothing is drawn when the order is null or has no payment; everything below relies on both
    // being present.
    if (order?.payment != null) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Comparing with true treats a missing flag or a null is_urge as not urged.
            if (order.flag?.is_urge == true) {
                Image(
                    painter = painterResource(id = R.drawable.ic_urge_red),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 4.dp),
                )
            }

            // Weight 1 gives this row the width left after the optional icon. SpaceBetween then
            // puts the table number on the left and the pickup code on the right when both are
            // shown.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Bar tab orders show only the customer name, which is empty if missing, and never
                // the table number or pickup code.
                if (order.isBarTabOrder) {
                    Text(
                        text = order.bar_tab_info?.customer_name ?: "",
                        color = AppColors.titleText(),
                        style = AppTypography.title(),
                    )
                } else {
                    // The table number and the pickup code are checked separately, so an order can
                    // show both, one or neither.
                    if (!order.table?.table_num.isNullOrEmpty()) {
                        Text(
                            text = order.table?.table_num ?: "",
                            color = AppColors.titleText(),
                            style = AppTypography.title(),
                        )
                    }
                    if (!order.pickUpCode.isNullOrEmpty()) {
                        Text(
                            text = "#" + order.pickUpCode,
                            color = AppColors.titleText(),
                            textAlign = TextAlign.End,
                            style = AppTypography.title(),
                        )
                    }
                }

            }
        }

        Column(modifier = Modifier) {
            // This suffix is added to the type text: the bar tab label in parentheses for bar tab
            // orders, and an empty string otherwise.
            val isBarTab = if (order.isBarTabOrder) "(${stringResource(R.string.bar_tab_bar_tab)})" else ""

            Divider(
                modifier = Modifier.padding(bottom = 16.dp),
                color = AppColors.divider()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.common_type),
                    color = AppColors.labelText(),
                    style = AppTypography.label(),
                )

                Text(
                    text = OrderLabels.formatFilterValue(FilterType.Type, order.orderType) + isBarTab,
                    color = AppColors.accentText(),
                    textAlign = TextAlign.End,
                    style = AppTypography.labelValue(),
                )
            }

            // Consignee details take priority; the CRM user is only checked when the consignee
            // name is null or empty.
            val hasConsigneeName = order.consignee_info?.consignee_name?.isNotEmpty() == true

            if (hasConsigneeName) {
                val consigneePhone = order.consignee_info?.phone_number ?: "-"
                val address = order.consignee_info?.address?.getLocationDetail() ?: "-"

                ConsigneeInfoView(
                    order.consignee_info?.consignee_name ?: "-",
                    consigneePhone,
                    address,
                )
            } else if (order.crm_user != null) {
                val customerName = order.crm_user?.name

                // A CRM user with a null or empty name gets no contact block. When the block is
                // shown, the address slot gets an empty string rather than a dash.
                if (customerName?.isNotEmpty() == true) {
                    val phone = order.crm_user?.phone ?: "-"

                    ConsigneeInfoView(
                        order.crm_user?.name ?: "-",
                        phone,
                        "",
                    )
                }
            }

            Divider(color = AppColors.divider())

            if (order.isSeatOrder) {
                // The grouping helper receives SeatGroupKeySelector, which returns true for any
                // string, and yields seat ids mapped to their dish items.
                val seatMap = order.subOrdersGroupBySeat(SeatGroupKeySelector)
                SeatDishItemView(seatMap)
            } else {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null subOrders list leaves the column empty; a sub-order whose dishesItems
                    // is null still gets its title row.
                    order.subOrders?.forEachIndexed { subOrderIndex, subOrder ->
                        val dishes = subOrder.dishesItems

                        SubOrderTitleView(subOrder)

                        dishes?.forEachIndexed { index, dishItem ->
                            SubDishView(dishItem)
                            // Dividers are placed only between dishes; with three dishes, they
                            // follow indices 0 and 1 but not 2.
                            if (index != dishes.size - 1) {
                                CommonDivider(
                                    modifier = Modifier.padding(vertical = 16.dp),
                                    color = AppColors.lightDivider()
                                )
                            }
                        }

                        // The same rule applies between sub-orders, so two sub-orders get one
                        // divider and nothing follows the last one.
                        if (subOrderIndex != (order.subOrders?.size ?: 0) - 1) {
                            CommonDivider(
                                modifier = Modifier.padding(vertical = 16.dp),
                                color = AppColors.lightDivider()
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Goes through the seats in the map's iteration order and puts each item in its own column. The
 * seat heading sits inside the column of that seat's first item.
 */
@Composable
private fun SeatDishItemView(map: Map<String, List<SeatDishListItemModel>>) {
    map.entries.forEachIndexed { seatIndex, (seatId, list) ->
        list.forEachIndexed { index, item ->
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (index == 0) {
                    Text(
                        text = stringResource(R.string.seat_order_seat) + seatId,
                        style = AppTypography.sectionTitle().copy(color = AppColors.bodyText())
                    )
                    Spacer(Modifier.height(12.dp))
                }

                // The flag passed in is true only when the sub-order type is exactly take-away.
                SubDishView(item.dishItem, item.subOrder.type == "take-away")

                // No separator after the last dish of the last seat
                if (seatIndex != map.size - 1 || index != list.size - 1) {
                    // For example, two seats with two dishes each get three separators, including
                    // one between the seats.
                    Spacer(Modifier.height(16.dp))
                    CommonDivider(color = AppColors.lightDivider())
                }
            }
        }
    }
}

/**
 * Builds the title row for one sub-order: its creation time as HH:mm, an optional take-away tag
 * and a status element on the right.
 */
@Composable
private fun SubOrderTitleView(data: SubOrderModel) {
    // The dialog flag and the target id are remembered separately for each title, so each
    // sub-order's dialog opens and closes on its own.
    var showAbnormalDialog by remember { mutableStateOf(false) }
    // This is filled with the sub-order id in the same click that opens the dialog.
    var markSeatId by remember { mutableStateOf("") }
    // This scope is tied to this title's place in the composition, so a refresh launched by the
    // success action is cancelled if the title leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // viewModel() returns the instance owned by the current ViewModelStoreOwner, so every title
    // shares one OrderDetailViewModel.
    val viewModel: OrderDetailViewModel = viewModel()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = TimezoneDateManager.formatMillis(data.createAt, "HH:mm"),
                style = AppTypography.caption().copy(AppColors.bodyText())
            )

            if (data.type == "take-away") {
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = stringResource(R.string.order_type_takeaway),
                    style = AppTypography.caption().copy(color = AppColors.accentText()),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .background(AppColors.accentBackground(), AppShapes.tag())
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }

        // ABNORMAL shows a read-only badge and CANCELLED shows the tappable mark icon. Any other
        // status leaves the right side empty.
        if (data.status == "ABNORMAL") { //异常
            Box(
                modifier = Modifier
                    .clip(AppShapes.tag())
                    .height(24.dp)
                    .background(AppColors.warningBackground())
            ) {
                Text(
                    text = stringResource(R.string.order_status_abnormal),
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 8.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.caption().copy(color = AppColors.warningText()),
                )
            }
        } else if (data.status == "CANCELLED") {
            Image(
                painter = painterResource(R.drawable.ic_to_confirm_mark),
                contentDescription = null,
                modifier = Modifier
                    .size(22.dp)
                    .clickWithEffect {
                        showAbnormalDialog = true
                        markSeatId = data.id
                    }
            )
        }
    }

    // The dialog is composed on every pass and shown by the visible flag. Confirm passes the
    // stored id and the success action to the view model, then hides the dialog at once without
    // waiting for the marking.
    commonDialog(
        visible = showAbnormalDialog,
        title = stringResource(R.string.order_mark_abnormal_title),
        message = stringResource(R.string.order_mark_abnormal),
        confirmText = stringResource(R.string.common_confirm),
        cancelText = stringResource(R.string.common_cancel),
        onConfirm = {
            viewModel.markAsAbnormal(markSeatId,
                MarkAbnormalSuccessAction(coroutineScope)
            )
            showAbnormalDialog = false
        },
        onCancel = { showAbnormalDialog = false },
        onDismissRequest = { showAbnormalDialog = false },
    )
}
