/*
 * Retrofit declarations for the call-waiter endpoints: reading a shop's call settings, and
 * listing, querying, updating and batch-handling call records. Every method suspends, sends the
 * same two static headers, and returns its payload wrapped in BaseModel. The POST bodies are
 * free-form maps serialised by whatever converter the Retrofit instance uses.
 */
package fenvetix.api

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.POST

interface FenveTixApi {

    // 获取呼叫服务配置
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getCallServiceSettings(@Path("shop_id") shopId: String): BaseModel<FenveTixSettingModel>

    // 更新呼叫信息
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    suspend fun updateCallRecord(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    // 列出呼叫记录
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    suspend fun listCallRecords(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<FenveTixListModel>

    // 批量处理呼叫记录
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    suspend fun batchHandleCallRecords(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    // 查询呼叫记录详情
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    suspend fun getCallRecordDetail(@Path("record_id") recordId: String): BaseModel<FenveTixDetailModel>
}
