package api

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Tables: the table list and layout, table groups and their status, table codes (QR and temporary
 * codes), closing a table, moving an order to another table and returning dishes.
 */
interface TableApi {

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/list")
    suspend fun getTableList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/list/all")
    suspend fun getTableListNoPaging(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/empty/list")
    suspend fun queryAllEmptyTableList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<EmptyTableListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/group/status")
    suspend fun getTableGroupStatusList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableGroupStatusListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/table/v1/group/list")
    suspend fun getTableFilterGroupList(@Query("shop_id") shopId: String): BaseModel<TableFilterGroupListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/layout/non_table/list")
    suspend fun getLayoutNonTableItemList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<NonTableListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/code/generate")
    suspend fun generateTableCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<GenerateTableCodeModel>

    /**
     * Checks a temporary table code scanned by the EvlaTra device.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/code/temporary/evlatra")
    suspend fun evlaTraTemporaryCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/code/query")
    suspend fun queryTableCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableCodeModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/code/temporary/print_content")
    suspend fun queryTemporaryCodePrintContent(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/code/temporary/clear")
    suspend fun clearTemporaryCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/status/count")
    suspend fun queryTableStatusCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableStatusListModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/close")
    suspend fun closeTable(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Returns (takes back) a number of one dish of a sub order, with the reason and the PIN of the
     * user allowing it.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/dishes/return")
    suspend fun returnDishesRequest(
        @Query("shop_id") shopId: String?,
        @Query("sub_order_id") subOrderId: String,
        @Query("dish_id") dishId: String,
        @Query("num") num: Int,
        @Query("other_reason") otherReason: String,
        @Query("reason") reason: String?,
        @Query("pin_code") pinCode: String,
    ): BaseModel<DishRefundResultModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/table/v1/order/change_table")
    suspend fun changeOrderTableRequest(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ChangeTableResultModel>
}
