package com.fensaren.module_delivery.order_list

import app.common.util.ToastUtil
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException

/**
 * Marks one delivery order ready. The app's own orders ("calrilio") move on from "preparing"
 * through the next-step call, then refreshAfterCalriLioUpdate runs; a platform order goes through
 * the status update with "ready". setSubmitting is true only while the call runs. On success the
 * success dialog opens when showSuccessDialog is set, else a success toast shows; a
 * ThirdPartyOrderStatusException's message is shown as it is, any other failure as a plain
 * failure toast.
 */
internal suspend fun setOrderReadyWorker(
    platform: String,
    orderId: String,
    showSuccessDialog: Boolean,
    platformOrderId: String,
    deliveryRepository: DeliveryRepository,
    shopRepository: ShopRepository,
    refreshAfterCalriLioUpdate: () -> Unit,
    setSubmitting: (Boolean) -> Unit,
    setShowingDialog: (Boolean) -> Unit,
    onSuccess: (() -> Unit)?,
    onFailure: (() -> Unit)?,
    isPlatformDelivery: Boolean,
) {
    setSubmitting(true)
    val result: Result<Boolean> = if (platform == "calrilio") {
        val model = deliveryRepository.deliveryOrderNextStep(orderId, ShopUtil.getShopId(shopRepository), "preparing")
        if (model.isSuccess()) Result.success(true) else Result.failure(ThirdPartyOrderStatusException(model.msg.orEmpty()))
    } else {
        deliveryRepository.deliveryUpdateStatus(
            orderId, "ready",
            mapOf("platform_order_id" to platformOrderId, "is_platform_delivery" to isPlatformDelivery)
        )
    }
    setSubmitting(false)
    result.onSuccess {
        if (showSuccessDialog) setShowingDialog(true) else ToastUtil.showSuccess()
        onSuccess?.invoke()
    }.onFailure {
        val msg = (it as? ThirdPartyOrderStatusException)?.msg
        if (!msg.isNullOrBlank()) ToastUtil.showPlainToast(msg) else ToastUtil.showFailure()
        onFailure?.invoke()
    }
    if (platform == "calrilio") refreshAfterCalriLioUpdate()
}
