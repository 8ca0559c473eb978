/*
 * Shows an order's bill list inside a drawer and keeps it current. One effect loads the bills when
 * the drawer is open with a non-empty order id. A coroutine collects finish-page events from the
 * order operation view model and reloads the bills for the order id each event carries. The
 * collector's Job is held in remembered state so both the effect's disposal and the drawer's
 * dismiss callback can cancel it.
 */
package com.fensaren.module_order_list.detail.ui.view.drawerView

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.bill.view_model.BillListViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import bill.ui.BillListView
import app.ui.model.DrawerFooter
import theme.backgroundColor
import ui.common.CommonDrawer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun BillDetailDrawer(isOpen: Boolean, orderId: String, onDismissRequest: () -> Unit,orderDetailFooterData: OrderDetailV4) {
    // Both view models come from the nearest ViewModelStoreOwner, so other screens under that
    // owner see the same instances and events.
    val viewModel: BillListViewModel = viewModel()
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    val scope = rememberCoroutineScope()

    // 保存协程Job的引用
    val jobState = remember { mutableStateOf<Job?>(null) }

    // Keyed on isOpen: the collector restarts whenever the drawer opens or closes and ignores
    // changes to orderId.
    DisposableEffect(isOpen) {
        // 保存Job引用
        val job = scope.launch {
            orderOperationViewModel.finishPageEvents.collect { eventModel ->
                if (eventModel?.event == "event_finish_order_detail_page") {
                    // This local orderId shadows the parameter; events whose data is not a String
                    // are skipped without reloading.
                    val orderId = eventModel.data as? String ?: return@collect
                    viewModel.getBillListByOrderId(orderId)
                }
            }
        }
        jobState.value = job

        // Runs before each relaunch on an isOpen change, so the old collector is cancelled and at
        // most one runs at a time.
        onDispose {
            // 在DisposableEffect销毁时取消协程
            jobState.value?.cancel()
        }
    }

    // Reopening the drawer or passing a new order id refetches; a closed drawer or empty id loads
    // nothing.
    LaunchedEffect(isOpen, orderId) {
        if(orderId.isNotEmpty() && isOpen){
            viewModel.getBillListByOrderId(orderId)
        }
    }

    // Dismissing also cancels the event collector; the isOpen-keyed effect above relaunches it
    // when the drawer state changes, so later finish events keep refreshing the list.
    CommonDrawer(
        isOpen = isOpen,
        onDismissRequest = {
            jobState.value?.cancel()
            onDismissRequest()
        },
        title = stringResource(R.string.bill_details),
        footer = {
            DrawerFooter(orderDetail = orderDetailFooterData)
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The list comes from the view model's billList, which both load paths update.
            BillListView(viewModel.billList)
        }
    }
}
