/*
 * Renders the detail body of an unpaid order with Jetpack Compose: a header with an urge icon, the
 * table number or bar-tab customer name and the pick-up code, then an order type row, an optional
 * customer block and the dish list. The main composable picks one of three dish layouts. A blank
 * orderId shows only the first sub-order's dishes. A seat order groups dishes by seat from
 * detailViewModel.orderDetail3. Otherwise it shows one block per sub-order with its time, a
 * takeaway tag, and either an abnormal badge or a mark-abnormal icon. Tapping that icon stores the
 * sub-order id and opens a confirm dialog, which calls markAsAbnormal and refreshes the unpaid
 * list. Two remembered values are shared between the icon and the dialog: dialog visibility and
 * the target id.
 */
package order.unpaid.detail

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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.order.text.OrderLabels
import app.settings.ShopSettingsState

import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.generateCancelOrderGroupBySeat
import com.fensaren.data.order.model.detail_v2.ext.generateNormalOrderGroupBySeat
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel

import kotlinx.coroutines.launch

import util.BooleanUtils

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonDivider
import ui.common.commonDialog
import ui.common.ExpandRemarkView

/**
 * Shows a divider, a customer heading and name and phone rows, using "-" for an empty name or
 * phone. The address row is left out when the address is empty, so callers pass "" to hide it.
 */
@Composable
fun ConsigneeInfoView(name: String, phone: String, address: String) {
    Column {
        Divider(
            modifier = Modifier.padding(bottom = 16.dp),
            color = AppColors.divider
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.customer),
                style = AppTypography.sectionTitle.copy(color = AppColors.primaryText),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.address_name),
                    style = AppTypography.body,
                    color = AppColors.secondaryText
                )
                // ifEmpty only replaces a zero-length string, so a name made of spaces is shown as
                // blank space rather than "-".
                Text(
                    text = name.ifEmpty { "-" },
                    style = AppTypography.value,
                    color = AppColors.secondaryText,
                    textAlign = TextAlign.End,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.address_phone),
                    style = AppTypography.body,
                    color = AppColors.secondaryText
                )
                Text(
                    text = phone.ifEmpty { "-" },
                    style = AppTypography.value,
                    color = AppColors.secondaryText,
                    textAlign = TextAlign.End,
                )
            }

            // The CRM-user branch of UnPaidOrderDetailView always passes "" here, so its customer
            // block has no address row.
            if (address.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.address_address),
                        style = AppTypography.body,
                        color = AppColors.secondaryText
                    )
                    // Keeps a 12dp gap between the label and a long address that would otherwise
                    // run up against it.
                    Spacer(modifier = Modifier.size(12.dp))
                    Text(
                        text = address,
                        style = AppTypography.value,
                        color = AppColors.secondaryText,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}

/**
 * Draws the dishes of a seat-grouped map in the map's iteration order. The first dish of each seat
 * gets a seat heading above it, and later dishes only get top spacing. The takeaway flag comes
 * from the dish's own sub-order type. An empty map emits nothing.
 */
@Composable
private fun SeatDishItemView(seatDishItems: Map<String, List<SeatDishListItemModel>>) {
    // seatIndex counts entries in iteration order, which is what the last-dish check compares
    // against size - 1. For example, with seats holding 3 and 1 dishes, dividers follow seat one's
    // three dishes but not seat two's single dish.
    seatDishItems.onEachIndexed { seatIndex, seatEntry ->
        seatEntry.value.onEachIndexed { index, seatDishListItemModel ->
            Column {
                if (index == 0) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The seat key is appended directly to the label text with no separator.
                    Text(
                        text = stringResource(R.string.seat_order_seat) + seatEntry.key,
                        style = AppTypography.value.copy(color = AppColors.accent)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                } else {
                    Spacer(modifier = Modifier.height(16.dp))
                }
                UnPaidSubDishView(
                    seatDishListItemModel.dishItem,
                    isTakeaway = seatDishListItemModel.subOrder.type == "take-away"
                )
                // No divider after the last dish of the last seat
                if (seatIndex != seatDishItems.size - 1 || index != seatEntry.value.lastIndex) {
                    Spacer(modifier = Modifier.height(16.dp))
                    CommonDivider(color = AppColors.lightDivider)
                }
            }
        }
    }
}

/**
 * Emits several sibling layouts (header row, type row, customer block, dish column, dialog) with
 * no wrapping container, so the caller's layout arranges them. The lint suppression covers reading
 * ShopSettingsState.userFlow.value directly. That read does not subscribe to the flow, so the
 * permission check reflects the value at the last recomposition.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun UnPaidOrderDetailView(
    detailViewModel: OrderDetailViewModel,
    orderDetailModel: OrderDetailModel
) {
    // Used only to refresh the unpaid list after a sub-order has been marked abnormal.
    val unpaidListViewModel = viewModel<UnpaidListViewModel>()
    // A blank orderId selects group mode. In group mode the header, type and dish list come from
    // the first sub-order only, and group is null when subOrders is null or empty.
    val isGroup = orderDetailModel.orderId.isBlank()
    val group = orderDetailModel.subOrders?.getOrNull(0)
    // Visibility of the mark-abnormal dialog. The icon click sets it, and confirm, cancel and
    // dismiss each clear it.
    val showDialog = remember { mutableStateOf(false) }
    // Id of the sub-order whose mark icon was tapped. The dialog's confirm handler reads it, and
    // the next tap overwrites it.
    val abnormalTargetId = remember { mutableStateOf("") }

    // Scope tied to this composition, so a refresh launched from the dialog is cancelled if the
    // view leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Group mode reads the urge flag, table number and pick-up code from the first
            // sub-order. The other branch reads them from the order itself.
            if (isGroup) {
                if (group?.is_urge == true) {
                    Image(
                        painter = painterResource(R.drawable.ic_urge_red), contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .padding(end = 4.dp)
                    )
                }
                // weight(1f) makes this row take the width left after the urge icon, so
                // SpaceBetween pushes the pick-up code to the far end.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = group?.table_num ?: "",
                        style = AppTypography.title,
                        color = AppColors.primaryText
                    )
                    // A null group gives a null pick-up code, so the code text is skipped rather
                    // than showing "#null".
                    if (!group?.pick_up_code.isNullOrBlank()) {
                        Text(
                            text = "#" + group?.pick_up_code,
                            style = AppTypography.title,
                            color = AppColors.primaryText,
                            textAlign = TextAlign.End,
                        )
                    }
                }

            } else {

                //动态展示紧急催单
                if (orderDetailModel.flag?.is_urge == true) {
                    Image(
                        painter = painterResource(R.drawable.ic_urge_red), contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .padding(end = 4.dp)
                    )
                }

                // Bar-tab orders show the tab's customer name in place of the table number, and no
                // pick-up code.
                if (isBarTabOrder(orderDetailModel)) {
                    Text(
                        text = orderDetailModel.bar_tab_info?.customer_name ?: "",
                        style = AppTypography.title,
                        color = AppColors.primaryText
                    )
                } else {
                    Text(
                        text = orderDetailModel.table?.table_num ?: "",
                        style = AppTypography.title,
                        color = AppColors.primaryText
                    )


                    // The weighted spacer pushes the pick-up code to the end only when a table
                    // number is shown. Without one, the code sits at the start of the row.
                    if (!orderDetailModel.table?.table_num.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.weight(1f))
                    }

                    if (!orderDetailModel.pickUpCode.isNullOrBlank()) {
                        Text(
                            text = "#" + orderDetailModel.pickUpCode,
                            style = AppTypography.title,
                            color = AppColors.primaryText,
                            textAlign = TextAlign.End,
                        )

                    }
                }
            }
        }
    }

    Column {
        Divider(
            modifier = Modifier.padding(bottom = 16.dp),
            color = AppColors.divider
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // In group mode this dereferences group with !!, so group mode requires at least one
            // sub-order in subOrders.
            val typeText = OrderLabels.formatFilterValue(
                FilterType.Type,
                if (isGroup) group!!.type.orEmpty() else orderDetailModel.orderType
            )

            // The suffix is the parenthesised bar-tab label, appended to the type text with no
            // space between them.
            val barDashTitle = if (isBarTabOrder(orderDetailModel)) {
                "(" + stringResource(R.string.bar_tab_bar_tab) + ")"
            } else {
                ""
            }

            Text(
                text = stringResource(R.string.common_type),
                style = AppTypography.label,
                color = AppColors.label,
            )
            Text(
                text = "${typeText}${barDashTitle}",
                style = AppTypography.typeValue,
                color = AppColors.value,
                textAlign = TextAlign.End,
            )
        }

    }


    // Consignee details take priority when a consignee name is present. Otherwise the CRM user is
    // shown if it has a non-empty name, and with neither, no customer block is drawn.
    if (BooleanUtils.isTrue(orderDetailModel.consignee_info?.consignee_name?.isNotEmpty())) {
        val name = orderDetailModel.consignee_info?.consignee_name ?: "-"
        val phone = orderDetailModel.consignee_info?.phone_number ?: "-"
        // "-" is used only when the address object itself is missing. In that case the address row
        // still shows with "-", because ConsigneeInfoView hides the row only for "".
        val address = orderDetailModel.consignee_info?.address?.getLocationDetail() ?: "-"
        ConsigneeInfoView(name, phone, address)
    } else if (orderDetailModel.crm_user != null && !orderDetailModel.crm_user?.name.isNullOrEmpty()) {
        val name = orderDetailModel.crm_user?.name ?: "-"
        val phone = orderDetailModel.crm_user?.phone ?: "-"
        val address = ""
        ConsigneeInfoView(name, phone, address)
    }

    // The 16dp bottom padding applies only in group mode. The seat and sub-order layouts add their
    // own top spacing before the first item.
    Column {
        Divider(
            modifier = Modifier.padding(bottom = if (isGroup) 16.dp else 0.dp),
            color = AppColors.divider
        )
        if (isGroup) {
            // The count is taken first so the loop can tell the last dish apart. For example, 3
            // dishes give 2 dividers, with none after the last.
            val itemCount = orderDetailModel.subOrders?.getOrNull(0)?.dishesItems?.size ?: 0
            orderDetailModel.subOrders?.getOrNull(0)?.dishesItems?.onEachIndexed { index, dishesItem ->
                UnPaidSubDishView(dishesItem)
                if (index != itemCount - 1) {
                    CommonDivider(
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = AppColors.lightDivider
                    )
                }
            }
        } else {

            // The seat check and the grouping read detailViewModel.orderDetail3 rather than the
            // orderDetailModel parameter, so both must describe the same order for the list to
            // match the header.
            if (isSeatOrder(detailViewModel.orderDetail3)) {

                val seatDishesNormalMap = generateNormalOrderGroupBySeat(detailViewModel.orderDetail3)
                val seatDishesCanceledMap = generateCancelOrderGroupBySeat(detailViewModel.orderDetail3)

                // Active seats are drawn first and canceled seats after them. The separating
                // divider appears only when at least one canceled seat exists, and an empty map
                // draws nothing.
                SeatDishItemView(seatDishesNormalMap)

                if (seatDishesCanceledMap.isNotEmpty()) {
                    CommonDivider(color = AppColors.lightDivider)
                }
                SeatDishItemView(seatDishesCanceledMap)

            } else {
                // Each sub-order draws, in order, a header row, its active dishes, its canceled
                // dishes and an optional remark.
                orderDetailModel.subOrders?.forEach { subOrder ->
                    val canceledUnPaidSubDishList =
                        subOrder.dishesItems?.filter { it.status == "canceled" }

                    // Splitting on status "canceled" places all active dishes before all canceled
                    // ones, whatever their original order. When dishesItems is null, both lists
                    // are null and no dishes are drawn.
                    val unPaidSubDishList =
                        subOrder.dishesItems?.filter { it.status != "canceled" }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The sub-order's creation time is shown as hours and minutes only,
                            // through TimezoneDateManager.
                            Text(
                                text = TimezoneDateManager.formatMillis(
                                    subOrder.createAt,
                                    "HH:mm"
                                ),
                                style = AppTypography.body.copy(color = AppColors.accent)
                            )


                            if (subOrder.type == "take-away") {
                                Spacer(Modifier.width(12.dp))
                                Text(
                                    text = stringResource(id = R.string.order_type_takeaway),
                                    modifier = Modifier
                                        .background(
                                            color = AppColors.tagBackground,
                                            shape = AppShapes.small
                                        )
                                        .padding(horizontal = 10.dp, vertical = 4.dp),
                                    style = AppTypography.body.copy(color = AppColors.value),
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }


                        // The abnormal badge and the mark icon appear only when the current user
                        // passes permissionAbnormal. A null user value makes the let yield null,
                        // and no badge or icon is drawn.
                        if (BooleanUtils.isTrue(ShopSettingsState.userFlow.value?.let { permissionAbnormal(it) })) {
                            // An ABNORMAL sub-order shows the badge, which replaces the mark icon.
                            if (subOrder.status == "ABNORMAL") {
                                Box(
                                    modifier = Modifier
                                        .clip(AppShapes.small)
                                        .height(24.dp)
                                        .background(AppColors.abnormalBackground)
                                ) {
                                    Text(
                                        text = stringResource(R.string.order_status_abnormal),
                                        style = AppTypography.body.copy(color = AppColors.abnormal),
                                        modifier = Modifier
                                            .align(Alignment.Center)
                                            .padding(horizontal = 8.dp),
                                        overflow = TextOverflow.Ellipsis,
                                        softWrap = false,
                                        maxLines = 1,
                                        textAlign = TextAlign.End
                                    )
                                }
                            } else {
                                // The mark icon appears only for UNCONFIRMED or CONFIRMED
                                // sub-orders with no paid dish, when the checkout method is not
                                // split_by_aa and no bar-tab pre-auth payment is in progress. For
                                // example, a CONFIRMED sub-order with one "paid" dish gets no
                                // icon.
                                if (subOrder.status == "UNCONFIRMED" || subOrder.status == "CONFIRMED") {
                                    val isUnPaidAll =
                                        subOrder.dishesItems?.none { it.status == "paid" }
                                    if (BooleanUtils.isTrue(isUnPaidAll)) {
                                        // The payment info is order-level, so the split_by_aa
                                        // check gives the same answer for every sub-order in this
                                        // loop.
                                        val payInfo = orderDetailModel.getPayment()
                                        val payMethod = payInfo?.checkout_method

                                        if (payMethod != "split_by_aa" && !barTabPreAuthPaying(
                                                detailViewModel.orderDetail3
                                            )
                                        ) {
                                            Image(
                                                painter = painterResource(id = R.drawable.ic_to_confirm_mark),
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(22.dp)
                                                    .clickableNoIndication {
                                                        // Both values are set in the same click, so the
                                                        // dialog always opens with the id of the icon that
                                                        // was tapped.
                                                        showDialog.value = true
                                                        abnormalTargetId.value = subOrder.id
                                                    }
                                            )

                                        }
                                    }
                                }

                            }
                        }
                    }



                    // A divider goes only before dishes after the first, so there is none above
                    // the first or below the last. The second argument tells UnPaidSubDishView
                    // whether this sub-order is ABNORMAL.
                    unPaidSubDishList?.onEachIndexed { index, dishesItem ->
                        if (index > 0) {
                            CommonDivider(
                                modifier = Modifier.padding(vertical = 16.dp),
                                color = AppColors.lightDivider
                            )
                        }
                        UnPaidSubDishView(
                            dishesItem,
                            subOrder.status == "ABNORMAL"
                        )
                    }

                    // Every canceled dish is followed by a divider, and only the last one drops
                    // its bottom padding. For example, two canceled dishes give dividers padded
                    // 16/16 and then 16/0.
                    canceledUnPaidSubDishList?.onEachIndexed { index, dishesItem ->
                        UnPaidSubDishView(dishesItem)
                        CommonDivider(
                            modifier = Modifier.padding(
                                top = 16.dp,
                                bottom = if (index == canceledUnPaidSubDishList.size - 1) 0.dp
                                else 16.dp
                            ),
                            color = AppColors.lightDivider
                        )
                    }

                    // The remark view is added only for a non-blank remark, with 16dp above it.
                    if (!subOrder.remark.isNullOrBlank()) {
                        ExpandRemarkView(
                            modifier = Modifier.padding(top = 16.dp),
                            remark = subOrder.remark ?: ""
                        )
                    }

                }
            }


        }
    }

    // The dialog is always composed, and showDialog.value controls whether it is visible. Confirm
    // calls markAsAbnormal with the stored id and then closes the dialog at once, without waiting
    // for a result. Cancel and dismiss only close it and leave the stored id in place.
    commonDialog(
        visible = showDialog.value,
        title = stringResource(R.string.order_mark_abnormal_title),
        message = stringResource(R.string.order_mark_abnormal),
        cancelText = stringResource(R.string.common_cancel),
        confirmText = stringResource(R.string.common_confirm),
        onConfirm = {
            detailViewModel.markAsAbnormal(abnormalTargetId.value) {
                // The list refresh is passed to markAsAbnormal as its completion lambda and is
                // launched in the composition scope.
                coroutineScope.launch { unpaidListViewModel.refreshCurrentList() }
            }
            showDialog.value = false
        },
        onCancel = { showDialog.value = false },
        onDismissRequest = { showDialog.value = false }
    )
}
