package api

import com.fensaren.data.delivery.calrilio.model.DeliveryListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The shop's third-party delivery setup: its delivery setting (service status, supported
 * platforms), updating it, and the list of delivery orders.
 */
interface SessionService {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/delivery/v1/shop/third_party_delivery_setting/query")
    suspend fun getDeliverySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeliverySettingModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/delivery/v1/shop/third_party_delivery_setting/update")
    suspend fun updateDeliverySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/delivery/b/v1/order/list")
    suspend fun getDeliveryList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeliveryListModel>
}
