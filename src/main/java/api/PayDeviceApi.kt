package api

import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * The payment devices (card terminals) of a pay channel that the shop can take payments on.
 */
interface PayDeviceApi {

    /**
     * The devices of one platform and method; with checkConnect the server also reports whether
     * each device is connected now.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/device_manage/v1/pay_device/list")
    suspend fun getPayDeviceListCall(
        @Query("shop_id") shopId: String,
        @Query("platform") platform: String,
        @Query("method") method: String,
        @Query("check_connect") checkConnect: Boolean?,
    ): BaseModel<PayDeviceListModel>

    /**
     * The devices reached over the internet (WAN) rather than the shop's network.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/device_manage/v1/pay_device/wan/list")
    suspend fun getWanPayDeviceList(
        @Query("shop_id") shopId: String,
        @Query("platform") platform: String,
        @Query("method") method: String,
    ): BaseModel<PayDeviceListModel>
}
