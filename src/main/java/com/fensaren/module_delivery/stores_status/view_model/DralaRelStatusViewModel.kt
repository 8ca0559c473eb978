/*
 * Keeps Compose-observable shop state for the DralaRel platform and runs repository calls in
 * viewModelScope. closeOrOpenShop sends the open or close request and reports the outcome through
 * a toast or through noPermission. dralaRelShopStatus fetches the open status, caches it as JSON
 * after a successful fetch and reads that cache back when a later fetch fails. It then maps the
 * status string to a ShopStatus and writes the result into shopStatusMap under the given poiId.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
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
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.exception.DeliveryNoPermissionException
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.launch

class DralaRelStatusViewModel(
    private val deliveryRepository: DeliveryRepository,
    private val dralaRelRepository: DralaRelRepository,
) : ViewModel(){

    /**
     * Snapshot state map, so writing an entry updates any composable reading it.
     */
    val shopStatusMap = mutableStateMapOf<String, ShopStatusUIModel>()
    val retryCount = mutableStateOf(0)
    val delaySeconds = mutableStateOf(30)
    /**
     * This class only ever sets it to true; nothing here resets it.
     */
    val noPermission = mutableStateOf(false)


    /**
     * Opens or closes the DralaRel shop; sets [noPermission] when the request is rejected for lack of permission.
     * */
    fun closeOrOpenShop(status:Boolean,record:Int = -1){
        viewModelScope.launch {
            // The default record of -1 is passed to the repository unchanged.
            val result = dralaRelRepository.closeOrOpenShop(status,record)
            if (result.isSuccess) {
                val shopStatusData = result.getOrNull()
                ToastUtil.showSuccess()
            }
            // A Result holds either a value or an error, so this block adds nothing after a
            // success: a null err skips both branches.
            result.exceptionOrNull().let { err ->
                if (err is DeliveryNoPermissionException) {
                    noPermission.value = true
                } else if (err != null) {
                    ToastUtil.showFailure()
                }
            }
        }
    }

    /**
     * Loads the DralaRel open status and stores its UI form in shopStatusMap under poiId. A call for
     * the same poiId replaces the earlier entry.
     */
    fun dralaRelShopStatus(poiId: String) {
        // Login tips are emitted in a separate coroutine; the status load below still runs when
        // the token is invalid.
        if(DeliveryTokenStore.isValid(Platform.dralarel).not()){
            viewModelScope.launch {
                EventFlowPair.primaryEvents.emitAndAwait(EventModel("event_show_login_tips"))
            }
        }
        viewModelScope.launch {
            var openStatus: OpenStatusModel? = null
            val shopStatusData = dralaRelRepository.openStatus()
            if(shopStatusData.isSuccess){
                openStatus = shopStatusData.getOrThrow()
                // Stored only after a successful fetch, so the fallback below shows the last
                // status that was fetched.
                AppCache.saveString(Utils.getApp(), "preferences_key_go_food_shop_status",GsonUtils.toJson(openStatus))
            }else{
                val shopStr = AppCache.getString(Utils.getApp(), "preferences_key_go_food_shop_status","") // 开店状态
                // If the cached text cannot be parsed, openStatus stays null and the status
                // becomes Unknown.
                try {
                    openStatus = GsonUtils.fromJson(shopStr, OpenStatusModel::class.java)
                }catch (e:Exception){
                    // an unreadable cached status is ignored
                }
            }
            var shopStatusUIModel : ShopStatusUIModel
            var shopStatusTipsTitle = ""
            var shopStatusTipsContent = ""
            var sta :ShopStatus
            // The safe-call chain sends a null model or a null status to the else branch;
            // FORCE_CLOSED and CLOSED both map to Closed.
            when (openStatus?.open_status?.status) {
                "FORCE_CLOSED_TEMPORARILY" -> {
                    sta = ShopStatus.Paused
                    shopStatusTipsTitle = StringResourceUtils.getString2(R.string.paused_till)
                    // Only the temporary-closure case fills the tips; a missing next_open is
                    // formatted from an empty string.
                    shopStatusTipsContent =
                        DateTimeUtils.formatDisplayTime(openStatus?.open_status?.next_open?:"")
                }
                "OPEN" -> {
                    sta = ShopStatus.Normal
                }

                "FORCE_CLOSED" -> {
                    sta = ShopStatus.Closed
                }

                "CLOSED" -> {
                    sta = ShopStatus.Closed
                }

                else -> {
                    sta = ShopStatus.Unknown
                }
            }
            // Example: a title T and content C give "T   C" with three spaces; every other status,
            // or a blank title, gives "".
            shopStatusUIModel =
                ShopStatusUIModel(shopStatus = sta, reopeningTime = if(shopStatusTipsTitle.isNotBlank()) shopStatusTipsTitle+"   "+shopStatusTipsContent else "")
            shopStatusMap[poiId] = shopStatusUIModel
        }
    }
}
