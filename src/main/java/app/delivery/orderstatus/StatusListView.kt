/*
 * Renders one delivery order row by picking a row composable from the item's status string. Each
 * branch marks the row selected when the list view model's selectedIndex equals this index. Its
 * click handler asks the detail view model for the order's detail and stores this index as
 * selected, so a tap moves the highlight and loads that order. Only the preparing and ready rows
 * receive the scroll state.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel

@Composable
fun StatusListView(
    scrollState: ScrollState,
    item: DeliveryListItemModel,
    index: Int
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so every row under
    // that owner shares one selection and one detail model.
    val listModel: DeliveryOrderListViewModel = viewModel()
    val detailModel: DeliveryOrderDetailViewModel = viewModel()

    // A status outside these five strings matches no branch, so the row renders nothing.
    when (item.status) {
        "to_accept" -> {
            toAcceptListContent(
                item = item,
                isSelected = listModel.selectedIndex.value == index
            ) {
                detailModel.getDeliveryOrderDetail(item.orderId)
                listModel.selectedIndex.value = index
            }
        }

        "preparing" -> {
            PreparingListContent(
                scrollState = scrollState,
                item = item,
                highlighted = listModel.selectedIndex.value == index
            ) {
                detailModel.getDeliveryOrderDetail(item.orderId)
                listModel.selectedIndex.value = index
            }
        }

        "ready" -> {
            ReadyListContent(
                scrollState = scrollState,
                item = item,
                highlighted = listModel.selectedIndex.value == index
            ) {
                listModel.selectedIndex.value = index
                detailModel.getDeliveryOrderDetail(item.orderId)
            }
        }

        "out_of_delivery" -> {
            OutOfDeliveryContent(
                item = item,
                highlighted = listModel.selectedIndex.value == index
            ) {
                listModel.selectedIndex.value = index
                detailModel.getDeliveryOrderDetail(item.orderId)
            }
        }

        "upcoming" -> {
            UpcomingListContent(
                item = item,
                selected = listModel.selectedIndex.value == index
            ) {
                detailModel.getDeliveryOrderDetail(item.orderId)
                listModel.selectedIndex.value = index
            }
        }
    }
}
