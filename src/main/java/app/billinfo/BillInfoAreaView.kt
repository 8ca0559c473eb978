/*
 * Builds the Compose views for the checkout bill screen around a BillViewModel that each function
 * gets from viewModel(), so they share one instance under the same ViewModelStoreOwner. The views
 * are a horizontal pager of bill pages with a dot indicator, a top bar showing the order type,
 * diners, table and pickup code, and a "more" dropdown to print the receipt or add a customer. The
 * pager and the view model stay in sync both ways. A swipe calls selectBill, and a new
 * selectedBillIndex scrolls the pager and calls refreshBill.
 */
package app.billinfo

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.HorizontalPager
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_checkout.model.groupBySeat
import com.fensaren.module_checkout.model.groupBySubOrderId
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.R
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.dialog.DialogShowCustomerList
import app.checkout.bill.BillInfoPage
import app.format.AppConfig
import feedback.PrinterNotConnectDialog
import crm.CrmNavigator
import order.OrderMenuItem
import order.ShopCartTopBarView
import pager.fling.rememberPagerState
import printer.dialog.PrintSelectDishDialog
import theme.AppColors
import theme.AppColors2
import ui.common.CommonDropdownMenu

@Composable
fun ColumnScope.BillInfoHorizontalPager() {
    val viewModel = viewModel<BillViewModel>()

    // 前端状态：当前页（用于HorizontalPager）
    var currentPageIndex by rememberSaveable { mutableStateOf(0) }
    val setCurrentPageIndex: (Int) -> Unit = { currentPageIndex = it }
    
    // 页面状态
    val pagerState = rememberPagerState(initialPage = currentPageIndex)
    
    // 监听页面拖动，更新前端状态并同步到 ViewModel
    LaunchedEffect(pagerState.currentPage) {
        // LaunchedEffect also runs on first composition, when the pager starts on the saved index.
        // This guard keeps selectBill from running until the user has actually moved to another
        // page.
        if (pagerState.currentPage != currentPageIndex) {
            setCurrentPageIndex(pagerState.currentPage)
            viewModel.selectBill(pagerState.currentPage)
        }
    }
    
    // 监听 ViewModel 的 selectedIndex 变化，跳转到对应页面
    // 使用 remember 来追踪上次的 selectedIndex 值，避免重复触发
    var lastSelectedIndex by rememberSaveable { 
        // -1 is not a page index, so a first selectedBillIndex of 0 or more counts as a change.
        // That scrolls the pager and refreshes the bill once on entry. Because the value is
        // saveable, a rotation does not repeat that refresh for the same index.
        mutableStateOf(-1) 
    }
    
    // The effect is keyed on the value, so it restarts whenever the selection changes. If
    // selectBill updates selectedBillIndex, a swipe also lands here and scrolls to the page
    // already shown before refreshing.
    LaunchedEffect(viewModel.selectedBillIndex.value) {
        val newIndex = viewModel.selectedBillIndex.value
        // 只有当值发生变化时才执行跳转逻辑
        if (newIndex != lastSelectedIndex) {
            // 跳转到选中的页面（无论前端当前页和后端是否一致）
            pagerState.animateScrollToPage(newIndex)
            // animateScrollToPage suspends until the scroll ends, so refreshBill runs after it. If
            // a newer index cancels the effect mid-scroll, this refresh and the update of
            // lastSelectedIndex are skipped.
            viewModel.refreshBill(AppConfig.getRegionCode())
            
            // 记录最后一次成功跳转的索引
            lastSelectedIndex = newIndex
        }
    }

    // With zero bills no pager is composed and the column stays empty.
    if (viewModel.billOrders.size > 0) {
        HorizontalPager(
            count = viewModel.billOrders.size,
            modifier = Modifier.weight(1f),
            state = pagerState
        ) { page ->
            // 使用安全访问，避免索引越界
            viewModel.billOrders.getOrNull(page)?.let { billOrder ->
                // Group dishes by seat or subOrderId based on toggle state
                val groupedDishes = if (viewModel.isGroupedBySeat()) {
                    // Which grouping is used comes from the view model's seat toggle. The same
                    // flag is passed on so the page can label the groups to match.
                    billOrder.dishList.groupBySeat()
                } else {
                    billOrder.dishList.groupBySubOrderId()
                }
                BillInfoPage(true, billOrder, groupedDishes, viewModel, viewModel.isGroupedBySeat())
            }
        }
    }
    
    // 在订单大于1的时候才展示页面指示器
    if (viewModel.billOrders.size > 1) {
        // 显示页面指示器
        renderPageIndicator(pageCount = viewModel.billOrders.size, selectedIndex = pagerState.currentPage)
    }
}

// 自定义页面指示器函数
@Composable
fun renderPageIndicator(pageCount: Int, selectedIndex: Int) {
    // Draws one 8 dp dot per page, spaced 8 dp apart and centred. For example, pageCount 3 with
    // selectedIndex 1 colours only the middle dot with selectedDot.
    Row(
        Modifier
            .fillMaxWidth()
            .background(AppColors.background()),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(pageCount) { index ->
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(
                        color = if (selectedIndex == index) {
                            AppColors2.selectedDot() // 选中的点
                        } else {
                            AppColors2.unselectedDot() // 未选中的点
                        },
                        shape = CircleShape
                    )
            )
        }
    }
}

@Composable
fun BillInfoTopView() {
    val viewModel = viewModel<BillViewModel>()
    
    var printSelectDishDialog by remember { mutableStateOf(false) } // 选菜打印窗口
    var showDropdown by remember { mutableStateOf(false) } // 下拉菜单显示状态
    
    // 获取订单详情用于构建 ShopCartTopBarView
    val state = viewModel.orderDetailState.value
    // Before the order detail has loaded, the bar treats the order as in-store.
    val orderType = state?.orderType ?: "in-store"
    // The diners and the table come with the checkout detail of the order.
    val checkoutDetail = viewModel.checkoutDetailState.value
    val dinerCount = checkoutDetail?.number_of_diners
    val tableNo = checkoutDetail?.table_num
    val pickupNo = state?.pickUpCode
    // A missing flag means no table is shown. isUrge is true only when the flag exists and is_urge
    // is true.
    val isTableOrder = state?.flag?.is_table_order() ?: false
    val isUrge = state?.flag?.is_urge == true

    ShopCartTopBarView(
        orderType = orderType,
        customerInfoViewState = viewModel.customerState,
        peopleNumber = dinerCount,
        tableNumber = tableNo,
        subtitle = pickupNo,
        showDetail = true,
        isHighlighted = isUrge,
        needShowTable = isTableOrder,
        // The bill's bar only shows the order: its diners and table are not edited here.
        isConfirmed = true,
        onStorePickMoreClick = { showDropdown = true },
        // 下拉菜单
        storeTypeMoreLayout = {
            BillInfoTopViewMoreMenu(viewModel, showDropdown, { showDropdown = it }, {
                // After a payment its checkout receipt, before one the bill's pre-checkout receipt.
                viewModel.printBillReceipt()
            })
            // Show customer list dialog
            DialogShowCustomerList(viewModel.customerState.listState) {
                // Starts an NFC scan tagged with the event that chooses a customer for this order.
                CrmNavigator.navigateToNfcScan("crm_event_choose_customer")
            }
        },
    )
    
    // Renders from the view model's printer state, which the print calls feed.
    PrinterNotConnectDialog(viewModel.printerState)
    
    // 发送选菜打印窗口
    if (printSelectDishDialog) {
        // Lists the kitchen dishes. Confirming closes the dialog first and then prints the chosen
        // dishes, while cancelling only closes it.
        PrintSelectDishDialog(
            viewModel.kitchenDishes(),
            {
                printSelectDishDialog = false
                viewModel.printKitchenDishes(it)
            },
            {
                printSelectDishDialog = false
            }
        )
    }
}

/**
 * BillInfoTopView 的更多菜单
 */
@Composable
fun BillInfoTopViewMoreMenu(
    viewModel: BillViewModel,
    showDropdown: Boolean = false,
    setIsShowMoreMenu: (Boolean) -> Unit,
    onPrintReceipt: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The cast needs the composition's context to be an Activity, which the CRM view model is
    // given for its permission check.
    val activity = context as Activity
    if (showDropdown) {
        // The menu is composed only while showDropdown is true and is always expanded. Closing it
        // therefore means reporting false through setIsShowMoreMenu, which happens on dismiss and
        // on each item tap. The offset moves it 164 dp left and 8 dp down from its anchor.
        CommonDropdownMenu(
            expanded = true,
            onDismissRequest = {
                setIsShowMoreMenu(false)
            },
            offset = DpOffset((-164).dp, 8.dp)
        ) {

            // 初始化并使用 CRMViewModel 检查权限
            val crmViewModel = viewModel<CRMViewModel>()
            // These calls sit in the menu's content, so they run again on each recomposition while
            // the menu is open.
            crmViewModel.setActivity(activity)
            crmViewModel.checkPermission(viewModel.customerState)

            // print receipt
            onPrintReceipt?.let {
                OrderMenuItem(
                    R.drawable.ic_order_more_print_receipt,
                    stringResource(R.string.print_receipt)
                ) {
                    setIsShowMoreMenu(false)
                    // The menu is hidden before the print callback runs.
                    it()
                }
            }

            // customer 可见时才显示
            if (viewModel.customerState.visibleState.value) {
                // 线上来源的订单不能再添加 customer
                if (viewModel.orderDetail?.origin !in listOf("applet", "online_ordering")) {
                    // add customer
                    OrderMenuItem(
                        R.drawable.ic_order_more_add_customer,
                        stringResource(R.string.seat_order_add_customer)
                    ) {
                        // The add item appears only while the customer view is visible and the
                        // order's origin is neither applet nor online_ordering. A null orderDetail
                        // gives a null origin, which is not in that list, so the item still shows.
                        // Tapping it marks the shared listState as refreshing, the same state that
                        // DialogShowCustomerList in BillInfoTopView reads.
                        viewModel.customerState.listState.isRefreshing = true
                        setIsShowMoreMenu(false)
                    }
                }
            }
        }
    }
}
