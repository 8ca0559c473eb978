/*
 * Drives the ShopeeFood store status screen: pausing a store for a time window, reopening it, and
 * loading its current opening status into a Compose-observable map keyed by merchant ID. Each
 * action launches a coroutine and wraps the repository call with safeRequest. It then sorts the
 * result into ApiResult.Success or ApiResult.Error, passes errors to a ViewModelErrorHandler and
 * reduces everything to one BaseModel. The pause and open actions stop early when
 * beforeUpdateOrder returns true. The status load caches the last good opening status and falls
 * back to it when the request fails.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.AppCache
import app.common.util.StringResourceUtils
import app.common.util.TimeFormatUtil
import app.common.util.ToastUtil
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import app.ext.safeRequest
import app.validity.ValidityStatus
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.ViewModelErrorHandler
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.shopee_food.platform.model.OpeningStatus
import com.fensaren.module_delivery.shopee_food.platform.model.PlatformInfoModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import veltalia.beforeUpdateOrder
import kotlinx.coroutines.launch

class ShopeeStatusViewModel(
    private val shopeeFoodRepository: ShopeeFoodRepository,
    private val deliveryRepository: DeliveryRepository
) : ViewModel() {



    /**
     * Latest status per merchant ID; a snapshot-state map, so composables reading an entry
     * recompose when shopeeFoodShopStatus writes it, and a repeated merchant ID overwrites its
     * earlier entry.
     */
    val shopStatuses = mutableStateMapOf<String, ShopStatusUIModel>()



    /**
     * startTime and endTime are passed unchanged to pauseStore.
     */
    fun setShopNormalToPause(startTime: Long, endTime: Long) {
        viewModelScope.launch {
            // When beforeUpdateOrder returns true for this platform key, the action ends before
            // any request is sent.
            if (beforeUpdateOrder("shopeefood")) return@launch
            // Every ApiResult.Error below goes through this handler; both store-changing actions
            // pass true, while the status load passes false.
            val shopeeFoodRequestExceptionHandler = ViewModelErrorHandler(this@ShopeeStatusViewModel, true)

            // An IBaseModel counts as Success only when success() is true; otherwise it becomes an
            // Error carrying its resultCode, errorMsg and the model as data. A null result becomes
            // an Error with code -1 and no data, and any other non-null value is a Success.
            val response = safeRequest {
                val result = shopeeFoodRepository.pauseStore(startTime, endTime)
                if (result is IBaseModel) {
                    if (result.success()) ApiResult.Success(result)
                    else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                } else if (result == null) {
                    ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                } else {
                    ApiResult.Success(result)
                }
            }
            // Both outcomes collapse to one model so the success check has a single path; errors
            // reach the handler before being kept as a model.
            val model = if (response is ApiResult.Error) {
                shopeeFoodRequestExceptionHandler(response)
                // Without error data, build an empty model to carry the error code and message
                if (response.data == null) {
                    // Takes the first BaseModel constructor that needs no arguments, so
                    // callBy(emptyMap()) can build an instance; if there is none, this throws
                    // inside the coroutine.
                    val constructor = BaseModel::class.constructors.firstOrNull {
                        it.parameters.isEmpty() || it.parameters.all { p -> p.isOptional }
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")

                    constructor.callBy(emptyMap()).also {
                        if (it is IBaseModel) {
                            // After this copy the built model describes the failure; for example,
                            // a null response gives resultCode -1 and errorMsg "response is
                            // empty".
                            it.resultCode = response.errorCode
                            it.errorMsg = response.errorMsg
                        }
                    }
                } else {
                    response.data as BaseModel<Any>
                }
            } else {
                (response as ApiResult.Success).data
            }

            // The toast appears only for a successful model; failures were already passed to the
            // handler above.
            if (model.isSuccess()) {
                ToastUtil.showSuccess()
            }
        }
    }

    /**
     * Reopens a paused store through openStore with the same guard, classification, error handling
     * and success toast as setShopNormalToPause.
     */
    fun setShopPauseToNormal() {
        viewModelScope.launch {
            if (beforeUpdateOrder("shopeefood")) return@launch
            val shopeeFoodRequestExceptionHandler = ViewModelErrorHandler(this@ShopeeStatusViewModel, true)

            val response = safeRequest {
                val result = shopeeFoodRepository.openStore()
                if (result is IBaseModel) {
                    if (result.success()) ApiResult.Success(result)
                    else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                } else if (result == null) {
                    ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                } else {
                    ApiResult.Success(result)
                }
            }
            val model = if (response is ApiResult.Error) {
                shopeeFoodRequestExceptionHandler(response)
                // Without error data, build an empty model to carry the error code and message
                if (response.data == null) {
                    val constructor = BaseModel::class.constructors.firstOrNull {
                        it.parameters.isEmpty() || it.parameters.all { p -> p.isOptional }
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")

                    constructor.callBy(emptyMap()).also {
                        if (it is IBaseModel) {
                            it.resultCode = response.errorCode
                            it.errorMsg = response.errorMsg
                        }
                    }
                } else {
                    response.data as BaseModel<Any>
                }
            } else {
                (response as ApiResult.Success).data
            }

            if (model.isSuccess()) {
                ToastUtil.showSuccess()
            }
        }
    }

    /**
     * merchantId is used only as the key in shopStatuses; it is not sent with the platform info
     * request.
     */
    fun shopeeFoodShopStatus(merchantId: String) {
        // An invalid validity emits a login-tips event in its own coroutine, but the status
        // request below still runs.
        if (ValidityStatus.isInvalid()) {
            viewModelScope.launch {
                EventFlowPair.primaryEvents.emitAndAwait(EventModel("event_show_login_tips"))
            }
        }

        viewModelScope.launch {
            val shopeeFoodRequestExceptionHandler = ViewModelErrorHandler(this@ShopeeStatusViewModel, false)

            val response = safeRequest {
                val result = shopeeFoodRepository.getPlatformInfo()
                if (result is IBaseModel) {
                    if (result.success()) ApiResult.Success(result)
                    else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
                } else if (result == null) {
                    ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
                } else {
                    ApiResult.Success(result)
                }
            }
            // This is the same error-to-model reduction, typed as BaseModel<PlatformInfoModel> so
            // that model.data exposes opening_status.
            val model: BaseModel<PlatformInfoModel> = if (response is ApiResult.Error) {
                shopeeFoodRequestExceptionHandler(response)
                // Without error data, build an empty model to carry the error code and message
                if (response.data == null) {
                    val constructor = BaseModel::class.constructors.firstOrNull {
                        it.parameters.isEmpty() || it.parameters.all { p -> p.isOptional }
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")

                    constructor.callBy(emptyMap()).also {
                        if (it is IBaseModel) {
                            it.resultCode = response.errorCode
                            it.errorMsg = response.errorMsg
                        }
                    } as BaseModel<PlatformInfoModel>
                } else {
                    response.data as BaseModel<PlatformInfoModel>
                }
            } else {
                (response as ApiResult.Success).data
            }

            // Cache the latest opening status, fall back to the cached one when the request fails
            val openingStatus = if (model.isSuccess()) {
                // A successful load overwrites the cached opening status with its JSON, so a later
                // failed load can still show the last known state.
                AppCache.saveString(
                    Utils.getApp(),
                    "preferences_key_shopee_shop_status",
                    GsonUtils.toJson(model.data?.opening_status)
                )
                model.data?.opening_status
            } else {
                // On failure the cached JSON is parsed back, and any parse exception yields null,
                // which leads to the Unknown branch.
                val cached = AppCache.getString(Utils.getApp(), "preferences_key_shopee_shop_status", "")
                try {
                    GsonUtils.fromJson(cached, OpeningStatus::class.java)
                } catch (ex: Exception) {
                    null
                }
            }

            // Value 1 gives Closed with the relative seconds until the next opening, 2 gives
            // Normal with no text, and 3 gives Paused with the formatted pause end time. Null or
            // any other value gives Unknown. A match on 1 or 3 implies that openingStatus is
            // non-null.
            val (status, reason, timeLeft) = when (openingStatus?.display_opening_status) {
                1 -> Triple(
                    ShopStatus.Closed,
                    StringResourceUtils.getString2(R.string.closed_till),
                    TimeFormatUtil.formatOffsetSeconds(openingStatus.next_opening_time.start_relative_sec)
                )

                2 -> Triple(ShopStatus.Normal, "", "")
                3 -> Triple(
                    ShopStatus.Paused,
                    StringResourceUtils.getString2(R.string.paused_till),
                    TimeFormatUtil.formatEndTime(openingStatus.pause_time.pause_end_time)
                )

                else -> Triple(ShopStatus.Unknown, "", "")
            }
            // reopeningTime joins the label and time with three spaces only when the label is
            // non-blank; for example, status 3 gives the paused_till text, three spaces, then the
            // end time. Normal and Unknown get an empty string.
            ShopStatusUIModel(
                status, reopeningTime = if (reason.isNotBlank())
                    "$reason   $timeLeft" else ""
            ).also {
                shopStatuses[merchantId] = it
            }
        }
    }

}
