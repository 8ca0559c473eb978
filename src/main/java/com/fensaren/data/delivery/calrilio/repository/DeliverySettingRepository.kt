/*
 * Wraps three remote delivery-setting calls in suspend functions, each running its request on the
 * IO dispatcher. Each call catches any Throwable, prints it, invalidates the token on an HTTP 401,
 * and turns the error into a response object with ApiException.from(e).toResponse(), so network
 * exceptions do not reach callers. The first two methods then map the response code to a Result,
 * where 0 is success and anything else is a CommonApiException.
 */
package com.fensaren.data.delivery.calrilio.repository

import api.SessionService
import com.fensaren.project_common.net.TokenManager
import com.blankj.utilcode.util.AppUtils
import com.fensaren.data.delivery.calrilio.model.DeliveryListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.delivery.calrilio.model.SupportUpdatePlatformModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class DeliverySettingRepository(private val deliveryApi: SessionService) {
    suspend fun getDeliverySetting(
        shopId: String
    ) : Result<DeliverySettingModel> {
        // Besides the shop id, each fetch sends the running app's version name and a fixed
        // "tablet" source.
        val params = mapOf(
            "shop_id" to shopId,
            "app_version" to AppUtils.getAppVersionName(),
            "system_source" to "tablet"
        )
        val model = withContext(Dispatchers.IO) {
            try {
                deliveryApi.getDeliverySetting(params)
            }catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException){
                    if (e.code() == 401){
                        TokenManager.invalidateToken()
                    }
                }
                // The converted error response goes through the same code check below as a real
                // server reply.
                ApiException.from(e).toResponse()
            }
        }
        if (model.code != 0) return Result.failure(CommonApiException())
        // A reply with code 0 but null data still fails, through the early return inside the
        // elvis.
        return Result.success(model.data ?: return Result.failure(CommonApiException()))
    }

    suspend fun updateDeliverySetting(
        shopId: String,
        fields: List<String>,
        service_status: String = "",
        supportPlatform:List<SupportUpdatePlatformModel> = emptyList()
    ): Result<Boolean> {
        // Only a non-blank status and a non-empty platform list are added, so with both defaults
        // the nested map is sent empty.
        val deliverySettingParams = mutableMapOf<String, Any>()
        if (service_status.isNotBlank()){
            deliverySettingParams.put("service_status", service_status)
        }
        if (supportPlatform.isNotEmpty()){
            deliverySettingParams.put("support_platform", supportPlatform)
        }
        val params = mapOf(
            "shop_id" to shopId,
            "third_party_delivery_setting" to deliverySettingParams,
            "fields" to fields
        )

        val model = withContext(Dispatchers.IO) {
            try {
               deliveryApi.updateDeliverySetting(params)
            }catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException){
                    if (e.code() == 401){
                        TokenManager.invalidateToken()
                    }
                }
                ApiException.from(e).toResponse()
            }
        }
        if (model.code != 0) return Result.failure(CommonApiException())
        // The reply's data is ignored, and true only means the code was 0.
        return Result.success(true)
    }

    suspend fun getDeliveryList(
        params: Map<String, Any>
    ): BaseModel<DeliveryListModel> = withContext(Dispatchers.IO) {
        try {
            deliveryApi.getDeliveryList(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException) {
                if (e.code() == 401) {
                    TokenManager.invalidateToken()
                }
            }
            ApiException.from(e).toResponse()
        }
    }
}
