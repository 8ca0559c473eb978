/*
 * Shows a closeable dialog, driven by the caller's isShow state, that compares two merchant names
 * and lets the user switch store. The first name comes from the account view model, looked up once
 * by the platform of the loaded order detail. The second comes from the order list's currently
 * selected item. Dismissing the dialog or pressing the button clears isShow. The button also emits
 * an "event_to_login" event carrying the order's platform.
 */
package delivery.login.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.PrimaryActionButton

@Composable
fun MerchantNotEqualDialog(isShow: MutableState<Boolean>) {

    CommonCloseableDialog(
        showDialog = isShow.value,
        onDismissRequest = {
            isShow.value = false
        },
    ) {

        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so these
        // read the same state as other screens using that owner rather than fresh copies.
        val orderListModel: DeliveryOrderListViewModel = viewModel()
        val orderDetailModel: DeliveryOrderDetailViewModel = viewModel()
        val accountModel: DeliveryAccountViewModel = viewModel()

        val scope = rememberCoroutineScope()
        // Starts empty, so the login merchant line renders blank until the effect below fills it
        // in.
        val loginMerchantName = remember {
            mutableStateOf("")
        }
        // With a Unit key this runs once each time the dialog content enters composition. It reads
        // the detail's platform only at that moment, so a later change to orderDetailState does
        // not refresh the name. A missing detail sends an empty platform to getPlatformName.
        LaunchedEffect(Unit) {
            val platform = orderDetailModel.orderDetailState.value?.platform ?: ""
            loginMerchantName.value = accountModel.getPlatformName(platform)
        }
        // This is recomputed on every recomposition from the current paging items and selected
        // index.
        val currentOrderPlatformMerchantName =
            run {
                val pagingItems = orderListModel.pagingItems
                val index = orderListModel.selectedIndex.value
                // A null pagingItems counts as zero items, so any index yields an empty name.
                // Otherwise an index past the end falls back to empty too, e.g. index 5 with 5
                // loaded items gives "".
                if (index >= (pagingItems?.itemCount ?: 0)) {
                    ""
                } else {
                    val entity: DeliveryListItemModel? = orderListModel.pagingItems?.get(orderListModel.selectedIndex.value)
                    entity?.platform_merchant_name ?: ""
                }
            }

        // Width is capped at 398dp and the padding is inside that cap, leaving at most 318dp for
        // the content.
        Column(
            modifier = Modifier
                .sizeIn(maxWidth = 398.dp)
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.your_account_no_permission),
                    modifier = Modifier.width(264.dp),
                    style = AppTypography
                        .headlineStyle().copy(color = AppColors2.primaryText()),
                    textAlign = TextAlign.Center
                )
            }
            Text(
                text = stringResource(R.string.currently_log_in),
                modifier = Modifier
                    .padding(top = 32.dp),
                style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText())
            )
            Text(
                text = loginMerchantName.value,
                modifier = Modifier
                    .padding(top = 12.dp),
                style = AppTypography.bodyStyle().copy(color = AppColors2.primaryText())
            )
            Text(
                text = stringResource(R.string.order_belongs_to),
                modifier = Modifier
                    .padding(top = 24.dp),
                style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText())
            )
            Text(
                text = currentOrderPlatformMerchantName,
                modifier = Modifier
                    .padding(top = 12.dp),
                style = AppTypography.bodyStyle().copy(color = AppColors2.primaryText())
            )
            PrimaryActionButton(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.change_store)
            ) {
                // The dialog is hidden before the event is emitted. emitAndAwait suspends inside
                // this composition-bound scope. The event's platform is empty when no order detail
                // is loaded.
                scope.launch {
                    isShow.value = false
                    EventFlowPair.primaryEvents.emitAndAwait(
                        EventModel(
                            "event_to_login",
                            orderDetailModel.orderDetailState.value?.platform ?: "",
                        )
                    )
                }
            }

        }
    }
}
