/*
 * Shows a delivery order list page and two dialogs that use the list view model together with a
 * DeliveryOrderDetailViewModel. The page waits until the list view model's loadState is Completed.
 * It then stores the collected paging items on that view model and lays out a title bar, the list
 * screen, a detail view and a layer view. One dialog is a read-only table of meal number, total
 * price and ordered-by from the detail view model. The other is a PIN-code dialog that cancels the
 * list view model's pending order with the digits gathered in its pinCodes. Both dialogs read
 * their visibility from the isShow parameter, but close themselves by writing pinDialogState or
 * cancelDialogState on the list view model.
 */
package app.orderlist.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.common.util.PriceFormatter
import app.delivery.login.DeliveryOrderListScreen
import app.delivery.login.CalriLioTitleBarView
import app.ext.clickableNoIndication
import androidx.compose.foundation.layout.systemBarsPadding
import app.permission.ui.PermissionPinCodeDetailDialog
import app.permission.ui.PinCodeDialog
import util.isTrue
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import calrilio.CalriLioDeliveryOrderDetailView
import theme.AppColors2
import theme.AppTypography

/**
 * Renders only while isShow holds true. A header row of three labels sits over a value row, and
 * both rows give each cell weight(1f) and a 16dp start padding so the values line up under their
 * labels.
 */
@Composable
fun CheckCancelOrderDetailDialog(isShow:MutableState<Boolean>, viewModel: DeliveryOrderListViewModel){
    if((isShow.value).isTrue()){
        // The viewModel() call returns the DeliveryOrderDetailViewModel already held by the
        // current ViewModelStoreOwner, or creates one. The fields shown are therefore whatever
        // that shared instance has loaded.
        val viewModel1 = viewModel<DeliveryOrderDetailViewModel>()
        PermissionPinCodeDetailDialog(
            content = {
                Row(
                    modifier = Modifier
                        .background(AppColors2.cardBackground(), RoundedCornerShape(4.dp))
                        .height(42.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(id = R.string.table_meal_number),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                    Text(
                        text = stringResource(id = R.string.permission_amount),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                    Text(
                        text = stringResource(id = R.string.primission_order_by),
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top){
                    // A null orderDetailState value or a null field gives an empty cell instead of
                    // a crash.
                    Text(
                        text = viewModel1.orderDetailState.value?.mealNumber ?:"",
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                    // The total is formatted only when fare and totalPrice are both non-null. For
                    // example, a missing fare leaves the cell as "".
                    Text(
                        text = viewModel1.orderDetailState.value?.fare?.totalPrice?.let{PriceFormatter.formatWithCurrency(it)} ?: "",
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                    Text(
                        text = viewModel1.orderDetailState.value?.order_by ?:"",
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        style = AppTypography.body().copy(color = AppColors2.primaryText())
                    )
                }
            },
            onDismissRequest = {
                viewModel.pinDialogState.value = false
            }
        )
    }
}

/**
 * Shows a PIN-code dialog for cancelling an order while isShow holds true. Its header shows the
 * cancel label with the order total, and a second row shows the cancel reason.
 */
@Composable
fun CheckCancelPermissionDialog(isShow:MutableState<Boolean>,viewModel: DeliveryOrderListViewModel){
    if((isShow.value).isTrue()){
        val viewModel1 = viewModel<DeliveryOrderDetailViewModel>()
        PinCodeDialog(
            pinCodes = viewModel.pinCodes,
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(AppColors2.cardBackground(), RoundedCornerShape(4.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    //title
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.primission_cancel_order),
                            style = AppTypography.body().copy(color = AppColors2.dangerText())
                        )
                        // Tapping the total sets pinDialogState to true with no ripple, and that
                        // flag is the one the detail dialog above clears on dismiss.
                        Text(
                            viewModel1.orderDetailState.value?.fare?.totalPrice?.let { PriceFormatter.formatWithCurrency(it) } ?: "",
                            style = AppTypography.body().copy(color = AppColors2.secondaryText()),
                            modifier = Modifier.clickableNoIndication {
                                viewModel.pinDialogState.value = true
                            }
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.permission_reason),
                            style = AppTypography.body().copy(color = AppColors2.dangerText())
                        )
                        // An empty remark is shown as "-". The value is used directly with
                        // ifEmpty, so remarkState is expected to hold a non-null string.
                        Text(
                            viewModel1.remarkState.value.ifEmpty { "-" },
                            textAlign = TextAlign.Right,
                            style = AppTypography.body().copy(color = AppColors2.dangerText())
                        )
                    }
                }
            },
            onAddPinCode = {
                viewModel.addPinCode(it)
            },
            onCommit = {
                viewModel.cancelCalriLioDeliveryOrder(viewModel.pendingOrderId,viewModel.pendingRemark,pinCode = viewModel.pinCodes.joinToString(""),
                    onSuccess = {
                        viewModel.clearPinCodes()
                        viewModel.cancelDialogState.value = false
                    },
                    onFailure = {
                        viewModel.clearPinCodes()
                    }
                )
            },
            onClearLast = {
                viewModel.flushPinCodes()
            },
            onDismiss = {
                viewModel.clearPinCodes()
                viewModel.cancelDialogState.value = false
            }
        )
    }
}

@Composable
fun CalriLioDeliveryOrderListPage(viewModel: DeliveryOrderListViewModel){
    // Paging items are collected and handed to the view model only once loading has completed.
    // Until then the early return renders nothing, not even the title bar or CalriLioDeliveryOrderLayerView.
    if(viewModel.loadState == LoadState.Completed){
        // pagingDataFlow may be null, and then null is handed on as the paging items.
        val pop = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
        // This assignment runs on every recomposition while loading is Completed. Children that
        // only receive the view model can reach the same items through pagingItems.
        viewModel.pagingItems = pop
    }
    else {
        return
    }

    // The title bar sits above a row. In that row the list column takes all width left over by the
    // detail view through weight(1f). systemBarsPadding is applied on the outer column, the row
    // and the list column.
    Column(Modifier
        .fillMaxSize()
        .background(AppColors2.pageBackground())
        .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CalriLioTitleBarView(viewModel)
        Row(modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
            .systemBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            Column(Modifier
                .weight(1f)
                .background(AppColors2.pageBackground())
                .systemBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                DeliveryOrderListScreen(
                    viewModel
                )
            }
            // The detail view takes no parameters and is not given this page's view model.
            CalriLioDeliveryOrderDetailView()
        }
    }
    // The layer view is called after the Column, outside it, so it is composed after the whole
    // page content within whatever layout the caller provides.
    CalriLioDeliveryOrderLayerView(viewModel)
}
