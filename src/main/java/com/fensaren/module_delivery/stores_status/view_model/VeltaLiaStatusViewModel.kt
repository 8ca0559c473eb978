/*
 * Tracks the VeltaLia channel's shop status as Compose state and sends pause and resume requests.
 * veltaLiaShopStatus fetches the status from the repository, caches a successful result in
 * AppCache under a fixed key or reads the cached copy on failure, then maps it to a
 * ShopStatusUIModel in shopStatusMap. Both update methods call beforeUpdateOrder first, and show a
 * success toast only when the repository reports success. All work runs in viewModelScope
 * coroutines.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.AppCache
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import app.utils.DateTimeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import veltalia.beforeUpdateOrder
import kotlinx.coroutines.launch
import validity.ValidityState

class VeltaLiaStatusViewModel(
    private val veltaLiaRepository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    /**
     * These snapshot states back pauseEndTime and isPaused, so Compose readers recompose when they
     * are set; none of the shown methods write them.
     */
    private val pauseEndTimeState = mutableStateOf("")
    private val pausedState = mutableStateOf<Boolean>(false)
    /**
     * Keyed by the merchant id passed to veltaLiaShopStatus; each call replaces that merchant's
     * entry.
     */
    val shopStatusMap = mutableStateMapOf<String, ShopStatusUIModel>()
    var merchantId: String = ""

    var pauseEndTime: String
        get() {
            return pauseEndTimeState.value
        }
        set(value) {
            pauseEndTimeState.value = value
        }

    var isPaused: Boolean
        get() {
            return pausedState.value
        }
        set(value) {
            pausedState.value = value
        }

    fun veltaLiaShopStatus(merchantId: String) {
        // The login tip is emitted in its own coroutine, and the status fetch below runs either
        // way.
        if (ValidityState.isInvalid()) {
            viewModelScope.launch {
                EventFlowPair.primaryEvents.emitAndAwait(
                    EventModel("event_show_login_tips")
                )
            }
        }
        viewModelScope.launch {
            val resultData = veltaLiaRepository.getShopOpenStatus()
            // Cache a successful result; otherwise fall back to the last cached status.
            val shopStatusModel: ShopStatusModel? = if (resultData.isDataSuccess) {
                AppCache.saveString(
                    Utils.getApp(),
                    "preferences_key_grab_food_shop_status",
                    GsonUtils.toJson(resultData.data!!)
                )
                resultData.data
            } else {
                // A parse failure on the cached string yields null, which ends in the Unknown
                // status below.
                try {
                    GsonUtils.fromJson(
                        AppCache.getString(
                            Utils.getApp(),
                            "preferences_key_grab_food_shop_status",
                            ""
                        ), ShopStatusModel::class.java
                    )
                } catch (e: Exception) {
                    null
                }
            }
            var shopStatus = ShopStatus.Normal
            var withStatusData: String? = ""
            var showTips = ""
            // The order of checks matters: isOpen wins, then pauseEndingTime, then reopeningTime,
            // so a model carrying both times shows Paused.
            if (shopStatusModel?.isOpen == true) {
                // Open: stays Normal without tips.
            } else if (shopStatusModel?.meta?.pauseEndingTime != null) {
                withStatusData = shopStatusModel.meta?.pauseEndingTime
                showTips = StringResourceUtils.getString2(R.string.paused_till)
                shopStatus = ShopStatus.Paused
            } else if (shopStatusModel?.meta?.reopeningTime != null) {
                withStatusData = shopStatusModel.meta?.reopeningTime
                showTips = StringResourceUtils.getString2(R.string.closed_till)
                shopStatus = ShopStatus.Closed
            } else {
                shopStatus = ShopStatus.Unknown
            }
            // For example, Paused gives the paused_till text, three spaces, and the formatted
            // pause end; Normal and Unknown leave the tip empty.
            showTips = if (showTips.isNotBlank()) {
                showTips + "   " + DateTimeUtils.formatDisplayTime(withStatusData.orEmpty())
            } else {
                ""
            }
            // Here merchantId is the method parameter, which shadows the class property.
            shopStatusMap[merchantId] = ShopStatusUIModel(
                shopStatus, reopeningTime = showTips
            )
        }
    }

    fun setShopNormalToPause(tempPauseEnd: String) {
        viewModelScope.launch {
            // A true result from beforeUpdateOrder stops the request before the repository call.
            if (beforeUpdateOrder("veltalia")) {
                return@launch
            }
            val data = veltaLiaRepository.setShopNormalToPause(tempPauseEnd)
            if (data.isSuccess) {
                ToastUtil.showSuccess()
            }
        }
    }

    fun setShopPauseToNormal() {
        viewModelScope.launch {
            if (beforeUpdateOrder("veltalia")) {
                return@launch
            }
            // This repository call returns a Boolean, unlike the pause call's result object; on
            // failure nothing is shown.
            val isSuccess = veltaLiaRepository.setShopPauseToNormal()
            if (isSuccess) {
                ToastUtil.showSuccess()
            }
        }
    }
}
