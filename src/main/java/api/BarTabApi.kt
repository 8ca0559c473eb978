package api

import com.fensaren.data.bar_tab.model.BarTabExistsModel
import com.fensaren.data.bar_tab.model.BarTabListModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Bar tabs: opening, listing, renaming and closing tabs, their pre-authorisation, and the shop's
 * bar tab setting. Business refusals come back as codes (12031 a tab exists for the name, 28011 the
 * tab is not open, 12024 the tab already has an order).
 */
interface BarTabApi {

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/bar_tab/v1/exist/check")
    suspend fun checkBarTabExist(
        @Query("shop_id") shopId: String,
        @Query("customer_name") customerName: String,
    ): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/bar_tab/v1/un_capture_transaction/check")
    suspend fun checkDeviceHasUnCaptureBarTabTransaction(
        @Query("shop_id") shopId: String,
        @Query("device_id") deviceId: String,
    ): BaseModel<BarTabExistsModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/create")
    suspend fun createBarTab(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/list")
    suspend fun getBarTabList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BarTabListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/pre_auth/operate")
    suspend fun preAuthOperate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/empty_order/cancel")
    suspend fun cancelEmptyOrder(
        @Query("bar_tab_id") barTabId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/bar_tab/v1/setting")
    suspend fun getBarTabSetting(@Query("shop_id") shopId: String): BaseModel<BarTabSettingModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/rename")
    suspend fun renameBarTab(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Creates an order on an open bar tab; the body is the POS order body with bar_tab_id.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/bar_tab/v1/order/create")
    suspend fun createBarTabOrder(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<OrderCreateResultModel>
}
