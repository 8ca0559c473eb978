/*
 * Marks the view model's current order as ready on the delivery platform named by
 * viewModel.platform, and each platform branch has its own request, error handling and follow-up.
 * Every branch except ubereats first checks whether the platform is unavailable and returns early
 * if so. Success toasts generally come from ToastUtil, while the ubereats branch uses ToastState
 * with a loading indicator. Most paths end by refreshing the order list.
 */
package com.fensaren.module_delivery.order_list

import app.cache2.AppCache
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import operation.isPlatformUnavailable
import app.eventflow.ToastState
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil

/**
 * Each callback is optional. thenToPreparing runs only after a successful ready call, and
 * thenToDefault only on the veltalia and ubereats failure paths.
 */
internal class SetOrderReadyBlock(
    private val noDialog: Boolean,
    private val viewModel: DeliveryOrderListViewModel,
    private val thenToPreparing: (() -> Unit)?,
    private val thenToDefault: (() -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The cached flag is cleared before the platform dispatch, so it is reset even when a
        // branch later returns early.
        if (noDialog) {
            AppCache.putBoolean(Utils.getApp(), "grab_food_ready_no_dialog", false)
        }
        // A platform that matches no branch does nothing here: no request, no toast, no refresh
        // and no callback.
        when (viewModel.platform) {
            "veltalia" -> {
                // An early return skips every toast, the refresh and both callbacks.
                if (isPlatformUnavailable("veltalia")) {
                    return
                }
                val model = viewModel.veltaLiaRepository.markOrderReady(viewModel.platformOrderId)
                if (!model.isSuccess()) {
                    // A 400 code gets the status-change message plus a list refresh, while any
                    // other failure code only shows the generic failure toast and does not
                    // refresh.
                    if (model.code == 400) {
                        ToastUtil.showPlainRes(R.string.order_status_change_error)
                        viewModel.refreshOrderList()
                    } else {
                        ToastUtil.showFailure()
                    }
                    thenToDefault?.invoke()
                    return
                }
                ToastUtil.showSuccess()
                // onOrderReady is awaited on the IO dispatcher, so the list refresh and
                // thenToPreparing run only after it finishes.
                withContext(Dispatchers.IO) {
                    viewModel.onOrderReady()
                }
                viewModel.refreshOrderList()
                thenToPreparing?.invoke()
            }
            "shopeefood" -> {
                if (isPlatformUnavailable("shopeefood")) {
                    return
                }
                // The shopeefood branch refreshes at the end whether or not the call succeeded,
                // but thenToPreparing runs only on success.
                val model: BaseModel<Any> = viewModel.requestShopee { viewModel.readyShopeeOrder() }
                if (!model.isSuccess()) {
                    ToastUtil.showFailure()
                } else {
                    ToastUtil.showSuccess()
                    withContext(Dispatchers.IO) {
                        viewModel.onOrderReady()
                    }
                    thenToPreparing?.invoke()
                }
                viewModel.refreshOrderList()
            }
            Platform.dralarel.name -> {
                if (isPlatformUnavailable(Platform.dralarel.name)) {
                    return
                }
                // This branch also goes through requestShopee, but yields a Result, and a failure
                // here shows no toast at all.
                val result: Result<PreparedModel> = viewModel.requestShopee { viewModel.readyDralaRelOrder() }
                if (result.isSuccess) {
                    ToastUtil.showSuccess()
                    val dralaRelRepository = viewModel.dralaRelRepository
                    val shopId = ShopUtil.getShopId(viewModel.shopRepository)
                    // The order status is updated through dralaRelRepository for the current shop
                    // before thenToPreparing runs.
                    dralaRelRepository.updateOrderStatus(shopId, 0, viewModel.platformOrderId, true)
                    thenToPreparing?.invoke()
                }
                viewModel.refreshOrderList()
            }
            Platform.ubereats.name -> {
                ToastState.showLoading(StringResourceUtils.getString(R.string.common_loading))
                // The ubereats branch has no availability check and sends the internal orderId
                // rather than platformOrderId.
                val result = viewModel.deliveryRepository.changeOrderStatus(viewModel.orderId, "ready")
                if (result.isSuccess) {
                    thenToPreparing?.invoke()
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    if (error is ThirdPartyOrderStatusException) {
                        val msg = error.msg
                        // A null or blank platform message falls back to the common failure
                        // string.
                        if (!(msg == null || msg.isBlank())) {
                            ToastState.showToast(error.msg)
                        } else {
                            ToastState.showToast(StringResourceUtils.getString(R.string.common_fail))
                        }
                    } else {
                        ToastState.showToast(StringResourceUtils.getString(R.string.common_fail))
                    }
                    thenToDefault?.invoke()
                }
                // The loading indicator is hidden on both success and failure, before the final
                // refresh.
                ToastState.hideLoading()
                viewModel.refreshOrderList()
            }
        }
    }
}
