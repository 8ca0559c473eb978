package reportapi

import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The report service's endpoints. The code names no path for them, so the paths, the POST with
 * a map body and the headers follow the neighbouring report calls of ShiftApi
 * ("calrilio/report/v2/report/...") and PrintApi ("calrilio/report/v3/report/print"), which, like
 * CheckoutService's order calls, send "secret:delivery" and "url_key:domain_api_disoo".
 *
 * The top-dish reports take the caller's map as it comes (Map<*, *>); Retrofit refuses a
 * wildcard parameter type, so their body is declared as Any, which Gson writes the same way.
 */
interface ReportApi {
    @POST("calrilio/report/v2/report/in_store/ongoing_order_summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getInStoreOngoingOrderSummary(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<InStoreOngoingSummary>

    @POST("calrilio/report/v2/report/in_store/completed_order_summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getInStoreCompletedOrderSummary(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<InStoreCompletedOrderSummary>

    @POST("calrilio/report/v2/report/top_dish")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishReport(
        @Body params: Any,
    ): BaseModel<TopDishReportModel>

    @POST("calrilio/report/v2/report/top_dish/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishDetailReport(
        @Body params: Any,
    ): BaseModel<TopDishDetailReportModel>

    @POST("calrilio/report/v2/report/top_dish_category")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishCategoryReport(
        @Body params: Any,
    ): BaseModel<TopDishCategoryReportModel>

    @POST("calrilio/report/v2/report/top_dish_category/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishCategoryDetailReport(
        @Body params: Any,
    ): BaseModel<TopDishCategoryDetailReportModel>

    /**
     * Body: shop_id and, when one is followed, biz_id.
     */
    @POST("calrilio/report/v2/report/end_of_day/status")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getEndOfDayStatus(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<EndOfDayStatusModel>

    /**
     * Body: shop_id and report_types; answers the shop's report pages (without records).
     */
    @POST("calrilio/report/v2/report/page/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPages(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<List<EndOfDayReportPageModel>>

    /**
     * Body: shop_id, page_id_list and shift_id_list; answers those pages filled for the shifts.
     */
    @POST("calrilio/report/v2/report/page/shift_data")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftReportPages(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<List<EndOfDayReportPageModel>>

    /**
     * Body: shop_id, start_time, end_time and report_types; answers the data that the V3 report
     * print templates read.
     */
    @POST("calrilio/report/v3/report/print_data")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPrintData(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<ReportPrintDataV3Model>
}
