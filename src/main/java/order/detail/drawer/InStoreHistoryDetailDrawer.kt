/*
 * Shows the details of an in-store history order inside a bottom drawer. The drawer's header shows
 * the creation time and the order type. An optional "rush" button appears next to it. The body
 * holds a summary plus a view object built by the view model from the order, and the footer comes
 * from drawerFooter. Two local flags are set from the body's callbacks. They open a bill-detail
 * drawer and a tips dialog, which are composed next to the main drawer, so both can appear over
 * it.
 */
package order.detail.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.border
import androidx.lifecycle.viewmodel.compose.viewModel

import app.format.TimezoneDateManager
import app.tabs.CommonButton
import app.ui.model.OrderDetailBody
import app.ui.model.drawerFooter
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.isBarTabOrder
import com.fensaren.module_common.R
import com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter.tipsEnterDialog
import com.fensaren.module_order_list.detail.ui.view.drawerView.BillDetailDrawer
import com.fensaren.module_order_list.detail.ui.view.drawerView.components.InStoreHistoryDetailSummary
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.transformOrderDetailToVO
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDrawer
import ui.common.OrderTypeInfo

@Composable
fun InStoreHistoryDetailDrawer(
    show: Boolean,
    onDismissRequest: () -> Unit,
    orderDetailV4: OrderDetailV4
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so these view
    // models are shared with other composables under the same owner.
    val viewModel = viewModel<OrderDetailViewModel>()
    val orderOperationViewModel = viewModel<OrderOperationViewModel>()

    // remember keeps both flags across recompositions. Each starts false and is reset only by the
    // dismiss callback of the drawer or dialog it opens.
    val (showBillDetail, setShowBillDetail) = remember { mutableStateOf(false) }
    val (showTipsEnter, setShowTipsEnter) = remember { mutableStateOf(false) }

    // The header's table flag is true only if is_table_order is true, the table number has at
    // least one character, and either view-model value equals true. A null table or an empty
    // table_num counts as length 0, so the flag is false.
    CommonDrawer(
        show = show,
        onDismissRequest = onDismissRequest,
        isFullScreen = false,
        headerContent = { InStoreHistoryDetailDrawerHeader(orderDetailV4.type, orderDetailV4.number_of_diners,orderDetailV4.flag?.is_table_order == true && ((orderDetailV4.table?.table_num?.length ?: 0) > 0) && (viewModel.orderDetailV4.value == true || viewModel.requiresGuestCount.value == true), orderDetailV4.isBarTabOrder(), orderDetailV4.create_at) },
        additionalButton = {
            // 仅当订单不是已取消或已退款且未标记 is_urge=true 且未在 reminder_due_date 之后（催单功能已过期）时才显示“催单”按钮
            if (orderDetailV4.status !in listOf("CANCELLED", "REFUNDED") && orderDetailV4.flag?.is_urge != true && (orderDetailV4.reminder_due_date == null || System.currentTimeMillis() < orderDetailV4.reminder_due_date!!)) {
                // The due-date check reads the clock only during composition. When
                // reminder_due_date passes while the drawer is open, the button stays until
                // something else triggers a recomposition. A null due date never hides it.
                Box(modifier = Modifier.padding(end = 10.dp)) {
                    CommonButton(
                        containerColor = Color.Transparent,
                        modifier = Modifier
                            .widthIn(min = 148.dp)
                            .height(40.dp)
                            .clip(AppShapes.buttonShape())
                            .border(1.dp, AppColors.danger(),
                                AppShapes.buttonShape()),
                        leadingIcon = painterResource(id = R.drawable.ic_urge_red),
                        text = stringResource(com.fensaren.module_order_list.R.string.rush_order),
                        textStyle = AppTypography.button()
                            .copy(color = AppColors.danger()),
                        textColor = AppColors.danger(),
                        leadingIconWidth = 20.dp,
                        padding = PaddingValues(horizontal = 16.dp),
                        iconSpacing = 8.dp,
                        onClick = {
                            if (!orderDetailV4.isBarTabOrder()) {
                                // Bar-tab orders still show the button, but for them the click
                                // does nothing. The second argument is a string resource id, not
                                // text.
                                orderOperationViewModel.urgeOrder(orderDetailV4.order_id, com.fensaren.module_order_list.R.string.order_rushed)
                            }
                        }
                    )
                }
            }
        },
        footerContent = { drawerFooter(orderDetailV4) },
        bodyContent = {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Summary
                InStoreHistoryDetailSummary(orderDetailV4)

                // Body
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)) {
                    // The transformation runs again on every recomposition of this Box, because
                    // its result is not remembered.
                    val orderDetailVO = viewModel.transformOrderDetailToVO(orderDetailV4)
                    OrderDetailBody(
                        orderDetailV4VO = orderDetailVO,
                        onViewQR = {
                            // 打开账单详情 Drawer
                            setShowBillDetail(true)
                        },
                        onShowTips = {
                            // 点击 OrderDetailBody 中的 Tips 按钮，打开小费输入框
                            setShowTipsEnter(true)
                        },
                    )
                }
            }
        }
    )
    // This drawer is always composed and is shown only through showBillDetail. It receives the
    // same order and id as the outer drawer.
    BillDetailDrawer(
        show = showBillDetail,
        orderId = orderDetailV4.order_id,
        onDismissRequest = { setShowBillDetail(false) },
        orderDetailV4 = orderDetailV4
    )

    // Tips 输入框
    if (showTipsEnter && orderDetailV4.bill_list?.isNotEmpty() == true) {
        // The null check comes before isNotEmpty, so the !! cannot fail here. If the bill list is
        // empty or null, the flag can still become true, but no dialog appears.
        tipsEnterDialog(
            billList = orderDetailV4.bill_list!!,
            onDismissRequest = { setShowTipsEnter(false) }
        )
    }
}

/**
 * Draws the header from plain values only. The formatted creation time is pinned to the start and
 * the order type is centred, both in the header text colour.
 */
@Composable
fun InStoreHistoryDetailDrawerHeader(
    orderType: String,
    diners: Int?,
    isTableOrder: Boolean = false,
    isBarTabOrder: Boolean = false,
    createAt: Long? = null
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // 使用 createAt 显示创建时间
        Box(modifier = Modifier.align(Alignment.CenterStart)) {
            // A null createAt leaves the start slot empty. The pattern gives year-month-day with a
            // 24-hour time in hours and minutes, formatted through TimezoneDateManager.
            createAt?.let {
                Text(
                    text = TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm"),
                    style = AppTypography.body().copy(color = AppColors2.headerText())
                )
            }
        }

        // 居中 order type
        Box(modifier = Modifier.align(Alignment.Center)) {
            // An empty order type leaves the centre blank. The table flag is passed on as isPS.
            if (orderType.isNotEmpty()) {
                OrderTypeInfo(
                    orderTypeDisplayName = orderType,
                    diners = diners,
                    isPS = isTableOrder,
                    isBarTabOrder = isBarTabOrder,
                    textColor = AppColors2.headerText()
                )
            }
        }
    }
}
