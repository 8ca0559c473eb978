/*
 * Accepts or rejects a single Shopee Food order and then reloads the local order list. Each action
 * runs in viewModelScope and sends one or two repository calls. Every call is wrapped into an
 * ApiResult in the same way and then reduced to a model, so failures still produce a value to
 * inspect. The reject dialog state (reasonCode, cancelRemark) is read by rejectShopeeOrder. Both
 * actions end in refreshReadyList, which caches the order detail, sets processing and repushes the
 * order list.
 */
package com.fensaren.module_delivery.order_list.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.ext.safeRequest
import app.validity.ValidityStatus
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.common.ext.ViewModelErrorHandler
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import kotlinx.coroutines.launch

/**
 * Both repositories are injected; shopeeFoodRepository serves every order call, and shopRepository
 * is only handed to the auto-print helper.
 */
class ShopeeOperationViewModel constructor(private val shopeeFoodRepository: ShopeeFoodRepository, private val shopRepository: ShopRepository) : ViewModel() {
    /**
     * Any value other than 0, 1 or 2 falls to the else branch of the reason mapping in
     * rejectShopeeOrder.
     */
    var reasonCode by mutableStateOf(0) // 原因代码，0：缺货，1：关店，2：门店太忙
    /**
     * Translated once when the ViewModel is created, so a later language change is not reflected
     * until a new instance exists.
     */
    val refundReasons = arrayOf(
        StringResourceUtils.getTranslatedString(R.string.refund_out_of_stock),
        StringResourceUtils.getTranslatedString(R.string.refund_store_was_closed),
        StringResourceUtils.getTranslatedString(R.string.refund_store_was_busy),
    )
    var cancelRemark by mutableStateOf("") // 拒绝订单原因

    /**
     * Plain MutableState rather than a delegated property; refreshReadyList sets it to true before
     * the order list is reloaded.
     */
    val processing = mutableStateOf(false)



    /**
     * Both callbacks are optional and run inside the launched coroutine; neither is called if the
     * coroutine throws before reaching them.
     */
    fun confirmOrder(orderId: String, onSuccess: (() -> Unit)? = null, onFail: (() -> Unit)? = null) {
        viewModelScope.launch {
            //接受订单
            val acceptOrderResponse = safeRequest {
                // A result that is an IBaseModel becomes Success or Error by its own success()
                // flag. An error keeps errorMsg, resultCode and the model itself as data.
                val result = shopeeFoodRepository.confirmOrder(orderId)
                if (result is IBaseModel) {
                    if (result.success()) ApiResult.Success(result)
                    else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                } else if (result == null) {
                    // A null response becomes an Error with code -1, so the fallback below has no
                    // data to reuse.
                    ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                } else {
                    // A non-null result that is not an IBaseModel is accepted as Success without
                    // any check.
                    ApiResult.Success(result)
                }
            }
            // The handler reports the error first. The Error's data is then reused, or a
            // ShopeeBaseModel is built so that basicModel is never null.
            val basicModel = if (acceptOrderResponse is ApiResult.Error) {
                ViewModelErrorHandler(this@ShopeeOperationViewModel, true).invoke(acceptOrderResponse)
                (acceptOrderResponse.data ?: {
                    // The fallback takes the first ShopeeBaseModel constructor whose parameters
                    // all have defaults and calls it with an empty map. It then copies the Error's
                    // code and message in. For a null response that gives code -1 and "response is
                    // empty". If no such constructor exists, a RuntimeException ends the
                    // coroutine.
                    ShopeeBaseModel::class.constructors.firstOrNull { c -> c.parameters.all { it.isOptional } }?.run {
                        val errorModel = this.callBy(mapOf())
                        if (errorModel is IBaseModel) {
                            errorModel.resultCode = acceptOrderResponse.errorCode
                            errorModel.errorMsg = acceptOrderResponse.errorMsg
                        }
                        errorModel as ShopeeBaseModel<Any>
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                }()) as ShopeeBaseModel<Any>
            } else {
                (acceptOrderResponse as ApiResult.Success<ShopeeBaseModel<Any>>).data
            }
            //接单失败
            if (basicModel.error != 0) {
                // The model's error field, not the ApiResult type, decides the branch. A Success
                // whose model has a nonzero error still goes to onFail.
                onFail?.invoke()
            } else {
                val notifyDeliveryResponse = safeRequest {
                    // This call is reached only when confirmOrder reported error 0.
                    val result = shopeeFoodRepository.markOrderReceived(orderId)
                    if (result is IBaseModel) {
                        if (result.success()) ApiResult.Success(result)
                        else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                    } else if (result == null) {
                        ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                    } else {
                        ApiResult.Success(result)
                    }
                }
                // An error here is reported through the handler, but printing and onSuccess still
                // follow.
                if (notifyDeliveryResponse is ApiResult.Error) {
                    ViewModelErrorHandler(this@ShopeeOperationViewModel, true).invoke(notifyDeliveryResponse)
                    (notifyDeliveryResponse.data ?: {
                        ShopeeBaseModel::class.constructors.firstOrNull { c -> c.parameters.all { it.isOptional } }?.run {
                            val errorModel = this.callBy(mapOf())
                            if (errorModel is IBaseModel) {
                                errorModel.resultCode = notifyDeliveryResponse.errorCode
                                errorModel.errorMsg = notifyDeliveryResponse.errorMsg
                            }
                            errorModel as ShopeeBaseModel<Any>
                        } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                    }()) as ShopeeBaseModel<Any>
                } else {
                    (notifyDeliveryResponse as ApiResult.Success<ShopeeBaseModel<Any>>).data
                }

                // Printing runs in its own child coroutine, so onSuccess is invoked without
                // waiting for it to finish.
                viewModelScope.launch {
                    ShopUtil.autoPrintOrder(
                        shopRepository,
                        "thirdparty_new_order",
                        OrderPrintModel().apply {
                            // The print job receives only the order id and two fixed type labels;
                            // any further order data is left to the print helper.
                            this.orderId = orderId
                            this.orderType = "online"
                            this.subType = "thirdparty_sync"
                        }
                    )
                }
                onSuccess?.invoke()
            }

            // Runs after onFail as well as after onSuccess, so the list is refreshed whatever the
            // outcome of confirmation.
            refreshReadyList(orderId)
        }
    }

    /**
     * This is a suspend function, so it runs inside the caller's coroutine, and the caller
     * continues only after the list push completes.
     */
    suspend fun refreshReadyList(orderId: String) {
        // When the validity check fails, nothing below runs: there is no detail fetch, no cache
        // push and no change to processing.
        if (!ValidityStatus.isValid()) return
        //刷新待自取的已接单订单列表，并缓存订单id
        val response = safeRequest {
            // The detail is typed Any? here but is cast to String below, so a non-String Success
            // would fail at that cast.
            val result: Any? = shopeeFoodRepository.getOrderDetail(orderId)
            if (result is IBaseModel) {
                if (result.success()) ApiResult.Success(result)
                else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
            } else if (result == null) {
                ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
            } else {
                ApiResult.Success(result)
            }
        }
        val orderIdCache = if (response is ApiResult.Error) {
            // Here `this` is the ViewModel itself, and the handler gets false where the launched
            // actions pass true.
            ViewModelErrorHandler(this, false).invoke(response)
            (response.data ?: {
                // The fallback builds a String from a constructor whose parameters are all
                // optional. The IBaseModel branch cannot match a String, so the error code and
                // message are not kept.
                String::class.constructors.firstOrNull { c -> c.parameters.all { it.isOptional } }?.run {
                    val errorModel: Any = this.callBy(mapOf())
                    if (errorModel is IBaseModel) {
                        errorModel.resultCode = response.errorCode
                        errorModel.errorMsg = response.errorMsg
                    }
                    errorModel
                } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
            }()) as String
        } else {
            (response as ApiResult.Success<String>).data
        }
        // The detail is cached only when the string has content.
        if (orderIdCache.isNotEmpty()) {
            shopeeFoodRepository.pushShopeeFoodOrderDetail(OrderIdModel(orderId, 0, true), orderIdCache)
        }
        // This is set before the list fetch starts; nothing in this class sets it back.
        processing.value = true
        // The lambda fetches one batch of orders after a given lastId and lastTimestamp; how
        // batches are chained is left to the helper.
        getAndPushShopeeOrderList(this, shopeeFoodRepository, "normal") { lastId, lastTimestamp ->
            shopeeFoodRepository.shopeeOrderList(lastId, lastTimestamp)
        }
    }

    fun rejectShopeeOrder(orderId: String) {
        viewModelScope.launch {
            //拒绝订单
            val reasonId = when (reasonCode) {
                // reasonCode is translated into the id sent with the cancel call, for example 1
                // becomes 10019. Any unexpected value such as 5 becomes 10050.
                0 -> 10017
                1 -> 10019
                2 -> 10052
                else -> 10050
            }
            var remark = ""

            //订单被拒绝原因，类型是其他
            if (reasonId == 10050 && cancelRemark.isBlank()) {
                ToastUtils.showShort(R.string.common_enter_other_reason)
                return@launch
            }
            // The remark is sent for every reason, not only the fallback, so text left from an
            // earlier entry is included.
            remark = cancelRemark

            //拒绝订单
            val rejectResponse = safeRequest {
                val result = shopeeFoodRepository.cancelOrder(orderId, reasonId, remark)
                if (result is IBaseModel) {
                    if (result.success()) ApiResult.Success(result)
                    else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                } else if (result == null) {
                    ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                } else {
                    ApiResult.Success(result)
                }
            }
            // The same fallback as in confirmOrder ensures proccese is non-null even when the
            // cancel call failed.
            val proccese = if (rejectResponse is ApiResult.Error) {
                ViewModelErrorHandler(this@ShopeeOperationViewModel, true).invoke(rejectResponse)
                (rejectResponse.data ?: {
                    ShopeeBaseModel::class.constructors.firstOrNull { c -> c.parameters.all { it.isOptional } }?.run {
                        val errorModel = this.callBy(mapOf())
                        if (errorModel is IBaseModel) {
                            errorModel.resultCode = rejectResponse.errorCode
                            errorModel.errorMsg = rejectResponse.errorMsg
                        }
                        errorModel as ShopeeBaseModel<Any>
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                }()) as ShopeeBaseModel<Any>
            } else {
                (rejectResponse as ApiResult.Success<ShopeeBaseModel<Any>>).data
            }

            //拒绝成功
            if (proccese.error == 0) {
                //接受订单
                val acceptOrderResponse = safeRequest {
                    val result = shopeeFoodRepository.confirmOrder(orderId)
                    if (result is IBaseModel) {
                        if (result.success()) ApiResult.Success(result)
                        else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                    } else if (result == null) {
                        ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                    } else {
                        ApiResult.Success(result)
                    }
                }
                if (acceptOrderResponse is ApiResult.Error) {
                    ViewModelErrorHandler(this@ShopeeOperationViewModel, true).invoke(acceptOrderResponse)
                    (acceptOrderResponse.data ?: {
                        ShopeeBaseModel::class.constructors.firstOrNull { c -> c.parameters.all { it.isOptional } }?.run {
                            val errorModel = this.callBy(mapOf())
                            if (errorModel is IBaseModel) {
                                errorModel.resultCode = acceptOrderResponse.errorCode
                                errorModel.errorMsg = acceptOrderResponse.errorMsg
                            }
                            errorModel as ShopeeBaseModel<Any>
                        } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                    }()) as ShopeeBaseModel<Any>
                } else {
                    (acceptOrderResponse as ApiResult.Success<ShopeeBaseModel<Any>>).data
                }
            }

            // This is reached whether the cancel succeeded or failed; it is skipped only by the
            // blank-remark return above.
            refreshReadyList(orderId)
        }
    }
}
