/*
 * Declares the Retrofit suspend endpoints for a shop's cash drawer: reading and updating its
 * operation setting, recording a drawer operation, querying operation records and clerks, and
 * opening the box through a cloud printer. Every call sends the same two fixed headers and gets
 * its payload wrapped in BaseModel. The POST calls take an untyped map body, so callers decide
 * which fields are sent.
 */
package app.cashdrawer.api

import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface CashDrawerApi {

    /**
     * The shop id fills the path segment, and the setting comes back as PayInOutOptionModel.
     */
    @GET("calrilio/merchant_operation/v1/cash_drawer_operation_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOperationSetting(@Path("shop_id") shopId: String): BaseModel<PayInOutOptionModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/cash_drawer_operation_setting/update")
    suspend fun updateOperationSetting(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/cash_drawer/operate")
    suspend fun operateCashDrawer(
        @Body
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/cash_drawer/operation_record/query")
    suspend fun queryOperationRecords(
        @Body
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<CashOperationModel>

    /**
     * Clerks are looked up by shop id in the path, with no body or paging.
     */
    @GET("calrilio/merchant_operation/v1/merchant_user/query/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryClerks(
        @Path("shop_id") shopId: String
    ): BaseModel<ClerkListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/printer/v1/cloud_printer/open_box")
    suspend fun openCloudPrinterBox(
        @Body request: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>
}
