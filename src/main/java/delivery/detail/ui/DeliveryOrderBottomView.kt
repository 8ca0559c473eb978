/*
 * Renders the action bar at the bottom of a delivery order detail screen, choosing a layout first
 * by the order's status and then by its platform string. Each button handler launches a coroutine
 * on a scope tied to this composition. Most handlers run beforeUpdateOrder and then
 * beforeOperationOrder, and stop if either returns true. The Uber Eats handlers run only the first
 * check. The order's ids, merchant id and delivery method come from DeliveryOrderDetailViewModel,
 * and the action goes to the list view model or to a platform-specific view model.
 * ListRefreshCompose is composed after the bar whatever the status is.
 */
package delivery.detail.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.cache2.AppCache
import app.common.util.StringResourceUtils
import app.eventflow.ToastState
import app.orderlist.ui2.ListRefreshCompose
import app.refresh.OrderListRefresher
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel
import veltalia.beforeOperationOrder
import veltalia.beforeUpdateOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes no parameters. Every input comes from view models resolved through viewModel(), so the bar
 * shows whatever those models hold in the current ViewModelStoreOwner.
 */
@Composable
fun DeliveryOrderBottomView() {
    // With no key given, viewModel() returns one instance per type per store owner. This model and
    // the one at deliveryOrderDetailViewModel are therefore the same object within one owner, and
    // reads through either name see the same orderDetailState.
    val deliveryOrderDetailModel: DeliveryOrderDetailViewModel = viewModel()
    // Performs accept and Uber Eats confirm, toggles the confirm dialog flag through
    // setCancelEnabled, and refreshes the order list after Uber Eats actions succeed.
    val deliveryOrderListModel: DeliveryOrderListViewModel = viewModel()

    // The scope is remembered across recompositions and cancelled when this composable leaves
    // composition. Any handler or sendRefresh call still running at that point is cancelled with
    // it.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    // Used only by the Shopee to_accept confirm path, when confirmation happens without the
    // dialog.
    val shopeeModel: ShopeeOperationViewModel = viewModel()


    // Resolves to the same instance as deliveryOrderDetailModel within one store owner. The Uber
    // Eats branches and the to_accept confirm paths read ids through this name.
    val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()

    // Serves the DralaRel reject paths, which set its submitting flag, and the DralaRel to_accept
    // confirm.
    val dralarelModel: DralaRelOperationViewModel = viewModel()

    // A second handle on the list view model type. Here it supplies only selectedStatus for the
    // DralaRel confirm.
    val deliveryOrderListViewModel = viewModel<DeliveryOrderListViewModel>()


    // The status is read during composition, so a change to orderDetailState recomposes and swaps
    // the bar. A null state, a null status or any status other than upcoming, preparing or
    // to_accept renders no bar, but ListRefreshCompose below still runs.
    when (deliveryOrderDetailModel.orderDetailState.value?.status) {
        "upcoming" -> {
            // Only veltalia shows anything for an upcoming order. The other platform branches
            // render no bar.
            when (deliveryOrderDetailModel.orderDetailState.value?.platform) {
                "veltalia" -> {
                    ShiftDetailComponents()
                }

                "shopeefood" -> {

                }

                // The match compares the platform string with Platform.dralarel.name. Some
                // branches use that form and others use string literals such as "veltalia".
                Platform.dralarel.name -> {

                }
            }
        }

        "preparing" -> {
            // In the preparing status, every platform shows PreparingBottomView. Only the handlers
            // passed in differ. A platform that matches no branch shows nothing.
            when (deliveryOrderDetailModel.orderDetailState.value?.platform) {
                Platform.veltalia.name -> {
                    // For veltalia, the left button fetches shop info instead of rejecting. Both
                    // buttons run the same two guard checks first.
                    PreparingBottomView(onCancel = {
                        coroutineScope.launch {
                            // The lambdas read orderDetailState.value when the button is pressed,
                            // not when the bar is composed, so they act on the order detail as it
                            // stands at click time.
                            if (beforeUpdateOrder(
                                    platform = Platform.veltalia.name,
                                )
                            ) {
                                // A true result from the update guard ends the handler before the
                                // store check and before any model call. Every handler in this
                                // function follows this pattern.
                                return@launch
                            }

                            // The store check gets the order's platform_merchant_id. When the
                            // state or the id is null it gets "" instead, so the call still runs
                            // with an empty store id.
                            if (beforeOperationOrder(
                                    platform = Platform.veltalia.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) {
                                return@launch
                            }
                            // This runs only after both guards return false.
                            deliveryOrderDetailModel.fetchShopInfo()
                        }

                    }, onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = "veltalia",
                                )
                            ) {
                                return@launch
                            }

                            if (beforeOperationOrder(
                                    platform = Platform.veltalia.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) {
                                return@launch
                            }
                            // Missing ids become "" and a missing delivery method becomes
                            // "platform_delivery". No onSuccess is passed here. The Uber Eats
                            // accept, by contrast, refreshes and shows a toast itself.
                            deliveryOrderListModel.acceptDeliveryOrder(
                                orderId = deliveryOrderDetailModel.orderDetailState.value?.orderId
                                    ?: "",
                                platformOrderId = deliveryOrderDetailModel.orderDetailState.value?.platformOrderId
                                    ?: "",
                                platformName = Platform.veltalia.name,
                                deliveryMethod = deliveryOrderDetailModel.orderDetailState.value?.deliveryMethod
                                    ?: "platform_delivery"
                            )
                        }

                    })
                }

                // Only onConfirm is supplied for Shopee in the preparing status, so this branch
                // has no reject handler of its own.
                Platform.shopeefood.name -> {
                    PreparingBottomView(onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = "shopeefood",
                                )
                            ) {
                                return@launch
                            }

                            if (beforeOperationOrder(
                                    platform = Platform.shopeefood.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) {
                                return@launch
                            }
                            deliveryOrderListModel.acceptDeliveryOrder(
                                orderId = deliveryOrderDetailModel.orderDetailState.value?.orderId
                                    ?: "",
                                platformOrderId = deliveryOrderDetailModel.orderDetailState.value?.platformOrderId
                                    ?: "",
                                platformName = Platform.shopeefood.name,
                                deliveryMethod = deliveryOrderDetailModel.orderDetailState.value?.deliveryMethod
                                    ?: "platform_delivery"
                            )
                        }
                    })
                }

                // DralaRel uses the same pair of guards as veltalia for both buttons. Only the
                // action that follows the guards differs.
                Platform.dralarel.name -> {
                    PreparingBottomView(onCancel = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.dralarel.name,
                                )
                            ) {
                                return@launch
                            }

                            if (beforeOperationOrder(
                                    platform = Platform.dralarel.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) {
                                return@launch
                            }
                            // For dralarel, reject only sets the submitting flag here. No request is
                            // sent from this handler.
                            dralarelModel.setRejectSubmitting(true)
                        }
                    }, onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.dralarel.name,
                                )
                            ) {
                                return@launch
                            }

                            if (beforeOperationOrder(
                                    platform = Platform.dralarel.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) {
                                return@launch
                            }
                            deliveryOrderListModel.acceptDeliveryOrder(
                                orderId = deliveryOrderDetailModel.orderDetailState.value?.orderId
                                    ?: "",
                                platformOrderId = deliveryOrderDetailModel.orderDetailState.value?.platformOrderId
                                    ?: "",
                                platformName = Platform.dralarel.name,
                                deliveryMethod = deliveryOrderDetailModel.orderDetailState.value?.deliveryMethod
                                    ?: "platform_delivery"
                            )
                        }
                    })

                }

                // Uber Eats handlers in the preparing status skip beforeOperationOrder. Only the
                // update guard stands between the press and the model call.
                Platform.ubereats.name -> {
                    PreparingBottomView(onCancel = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.ubereats.name,
                                )
                            ) {
                                return@launch
                            }
                            // editable is set before setCancelReason runs, so the detail model is
                            // already in edit mode when the cancel reason is recorded for this
                            // orderId.
                            deliveryOrderDetailViewModel.editable.value = true

                            deliveryOrderDetailViewModel.setCancelReason(
                                deliveryOrderDetailModel.orderDetailState.value?.orderId
                                    ?: ""
                            )
                        }
                    }, onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.ubereats.name,
                                )
                            ) {
                                return@launch
                            }

                            // Accept uses the same fallbacks as the other platforms. It also
                            // passes onSuccess, which refreshes the list and this order's detail,
                            // broadcasts a list refresh and shows a success toast.
                            deliveryOrderListModel.acceptDeliveryOrder(
                                orderId = deliveryOrderDetailModel.orderDetailState.value?.orderId
                                    ?: "",
                                platformOrderId = deliveryOrderDetailModel.orderDetailState.value?.platformOrderId
                                    ?: "",
                                platformName = Platform.ubereats.name,
                                deliveryMethod = deliveryOrderDetailModel.orderDetailState.value?.deliveryMethod
                                    ?: "platform_delivery",

                                onSuccess = {
                                    deliveryOrderListModel.refreshOrderList()
                                    deliveryOrderDetailModel.refreshOrderDetail(
                                        deliveryOrderDetailViewModel.orderDetailState.value?.orderId
                                            ?: ""
                                    )
                                    coroutineScope.launch {
                                        // sendRefresh runs in its own coroutine on the remembered
                                        // scope. The callback does not wait for it and goes
                                        // straight on to the toast.
                                        OrderListRefresher.sendRefresh(
                                            false
                                        )
                                    }
                                    // 显示成功toast
                                    ToastState.showToast(
                                        StringResourceUtils.getString2(R.string.common_success),
                                        R.drawable.ic_success_white,
                                    )
                                }
                            )
                        }
                    })

                }
            }
        }

        "to_accept" -> {
            // In the to_accept status, DralaRel and Shopee show reject and accept buttons. Uber
            // Eats shows only accept, and veltalia renders nothing.
            when (deliveryOrderDetailModel.orderDetailState.value?.platform) {
                Platform.dralarel.name -> {
                    // The reject and accept labels are passed explicitly as leftText and
                    // rightText.
                    ToAcceptBottomView(onCancel = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.dralarel.name,
                                )
                            ) return@launch
                            if (beforeOperationOrder(
                                    platform = Platform.dralarel.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) return@launch
                            // Reject here has the same effect as the DralaRel reject in the
                            // preparing status: after both guards pass, only the submitting flag
                            // is set.
                            dralarelModel.setRejectSubmitting(true)
                        }
                    }, onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.dralarel.name,
                                )
                            ) return@launch
                            if (beforeOperationOrder(
                                    platform = Platform.dralarel.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) return@launch

                            // The preference defaults to true, so on a device where it was never
                            // stored the confirm button goes through the dialog path. The == true
                            // comparison also sends a null result to the else branch.
                            if (AppCache.getBool(
                                    Utils.getApp(),
                                    "preference_key_to_accept_need_dialog",
                                    true
                                ) == true
                            ) {
                                // In this branch the accept button does not confirm anything
                                // itself. It only sets the list model's cancel-enabled flag, and
                                // whatever observes that flag carries the flow on.
                                deliveryOrderListModel.setCancelEnabled(true)
                            } else {
                                // DralaRel confirm sends platformOrderId together with the currently
                                // selected list status. Shopee and Uber Eats confirm send only an
                                // id.
                                dralarelModel.confirmOrder(
                                    id = deliveryOrderDetailViewModel.orderDetailState.value?.platformOrderId
                                        ?: "",
                                    status = deliveryOrderListViewModel.selectedStatus.value as String
                                )
                            }
                        }

                    }, leftText = R.string.delivery_order_reject, rightText = R.string.delivery_order_accept)
                }

                // Shopee follows the same structure as DralaRel. It differs in the reject action
                // and in calling shopeeModel to confirm.
                Platform.shopeefood.name -> {
                    ToAcceptBottomView(onCancel = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.shopeefood.name,
                                )
                            ) return@launch
                            if (beforeOperationOrder(
                                    platform = Platform.shopeefood.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) return@launch
                            // Reject for Shopee only raises shopeeDialogShown on the detail model.
                            // No request is made from this handler.
                            deliveryOrderDetailModel.shopeeDialogShown.value = true
                        }
                    }, onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.shopeefood.name,
                                )
                            ) return@launch
                            if (beforeOperationOrder(
                                    platform = Platform.shopeefood.name,
                                    storeId = deliveryOrderDetailModel.orderDetailState.value?.platform_merchant_id
                                        ?: "",
                                )
                            ) return@launch

                            if (AppCache.getBool(
                                    Utils.getApp(),
                                    "preference_key_to_accept_need_dialog",
                                    true
                                ) == true
                            ) {
                                // Like the DralaRel branch, with the dialog preference on or
                                // unset, this only enables the confirm flag.
                                deliveryOrderListModel.setCancelEnabled(true)
                            } else {
                                // Confirms by platformOrderId, with "" when it is missing. No
                                // callbacks are passed, so this handler does not refresh or show a
                                // toast itself.
                                shopeeModel.confirmOrder(
                                    id = deliveryOrderDetailViewModel.orderDetailState.value?.platformOrderId
                                        ?: ""
                                )
                            }
                        }
                    }, leftText = R.string.delivery_order_reject, rightText = R.string.delivery_order_accept)
                }

                "veltalia" -> {

                }

                // Only onConfirm and rightText are passed, so Uber Eats in this status has no
                // reject handler or left label set here.
                Platform.ubereats.name -> {
                    ToAcceptBottomView(onConfirm = {
                        coroutineScope.launch {
                            if (beforeUpdateOrder(
                                    platform = Platform.ubereats.name,
                                )
                            ) return@launch

                            // The same preference and default as the DralaRel and Shopee branches
                            // decide between the dialog and an immediate confirm.
                            if (AppCache.getBool(
                                    Utils.getApp(),
                                    "preference_key_to_accept_need_dialog",
                                    true
                                ) == true
                            ) {
                                // The same dialog flag as in the other to_accept branches. The
                                // confirm call below runs only when the preference is stored as
                                // false.
                                deliveryOrderListModel.setCancelEnabled(true)
                            } else {
                                // Uber Eats confirms by internal orderId, where DralaRel and Shopee
                                // use platformOrderId. The error callback does nothing, so a
                                // failure leaves the screen as it was.
                                deliveryOrderListModel.confirmUberOrder(
                                    id = deliveryOrderDetailViewModel.orderDetailState.value?.orderId
                                        ?: "",
                                    onSuccess = {
                                        // 接单
                                        deliveryOrderListModel.refreshOrderList()
                                        deliveryOrderDetailModel.refreshOrderDetail(
                                            deliveryOrderDetailViewModel.orderDetailState.value?.orderId
                                                ?: ""
                                        )
                                        coroutineScope.launch {
                                            // The refresh broadcast is launched separately, so the
                                            // success toast is not held back waiting for it.
                                            OrderListRefresher.sendRefresh(
                                                false
                                            )
                                        }
                                        ToastState.showToast(
                                            StringResourceUtils.getString2(R.string.successfully_confirmed),
                                            R.drawable.ic_success_white
                                        )
                                    },
                                    onError = {
                                    }
                                )


                            }
                        }
                    }, rightText = R.string.delivery_order_accept)
                }
            }
        }
    }


    // Composed on every recomposition, after the status branch. It is not limited to statuses that
    // render a bar.
    ListRefreshCompose()
}
