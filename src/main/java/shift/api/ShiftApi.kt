/*
 * Declares a Retrofit service interface whose suspend methods each map to one HTTP endpoint. The
 * endpoints cover starting and ending shifts, shift statistics and printing, shift settlement,
 * staff attendance punching, checkout-record tips and transaction settlement, and business-data
 * reporting. Retrofit generates the implementation, and each call returns a BaseModel envelope
 * wrapping a typed model, a BaseListModel of items, or an untyped Any payload. Most POST methods
 * take a string-keyed map that the Retrofit instance's converter serializes as the request body.
 * The GET methods instead carry a shop or shift id as a path segment. The interface itself keeps
 * no state, so callers choose which ids to send and in what order to call.
 */
package shift.api

import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PaxCheckoutStatisticsModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ServerSettleRecordModel
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftEmployeeCreditCardTipsModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.GalneZaSuccessModel
import com.fensaren.data.change_schedule.model.ShiftTipsListModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.shop.model.UploadBusinessDataSettingModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Every path lacks a leading slash, so Retrofit resolves it against the base URL's path instead of
 * the host root. Because the methods are suspend functions returning the body type directly, a
 * non-2xx HTTP status throws HttpException and a transport failure throws IOException. Neither
 * case produces a BaseModel, so callers need exception handling as well as checks on the envelope.
 */
interface ShiftApi {
    @POST("calrilio/merchant_operation/v1/shift/start")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun startShift(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<StartShiftResultModel>

    @POST("calrilio/merchant_operation/v1/shift/ongoing/to_enter_tips")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCurrentShiftForTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<CurrentShiftInfoModel>

    /**
     * Returns the same ProductSkuModel list type as listSoldDishes, although the two endpoints
     * differ, so a list from one can feed code written for the other.
     */
    @POST("calrilio/merchant_operation/v1/shift/dishes_statistics")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftDishesStatistics(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ProductSkuModel>>

    /**
     * The category totals come back as a BaseListModel. An absent data field and an empty list are
     * separate cases for callers.
     */
    @POST("calrilio/merchant_operation/v1/shift/category_statistics")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftCategoryStatistics(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ProductCategoryModel>>

    /**
     * Unlike the other list payloads, the element type here has no Model suffix.
     */
    @POST("calrilio/merchant_operation/v1/shift/order_discount_statistics")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftOrderDiscountStatistics(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ShiftOrderDiscountStatistics>>

    /**
     * Shares a name pattern with listOrderShiftTips, which calls an order-service path under v3
     * and returns ShiftTipsListModel instead of a BaseListModel of ShiftTipsModel. The two results
     * are not interchangeable.
     */
    @POST("calrilio/merchant_operation/v1/shift/tips/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listShiftTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ShiftTipsModel>>

    /**
     * Returns a single statistics object rather than a list.
     */
    @POST("calrilio/merchant_operation/v1/shift/pax_checkout_statistics")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaxCheckoutStatistics(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<PaxCheckoutStatisticsModel>

    /**
     * The payload is declared as Any, so only the BaseModel envelope is typed. The same holds for
     * every other method returning BaseModel<Any>.
     */
    @POST("calrilio/merchant_operation/v1/shift/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printShift(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * The result is BaseModel<Any>, so the outcome can only be judged from the envelope fields.
     */
    @POST("calrilio/merchant_operation/v1/shift/end")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun endShift(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * BaseModel.data is nullable, so a successful envelope may still carry no data and callers
     * must handle null.
     */
    @POST("calrilio/merchant_operation/v1/shift_settlement/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listShiftSettlements(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<GalneZaModel>>

    /**
     * Settles through the shift_settlement service and returns a dedicated success model rather
     * than the GalneZaModel used by the list and detail endpoints.
     */
    @POST("calrilio/merchant_operation/v1/shift_settlement/settle")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun settleShift(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<GalneZaSuccessModel>

    /**
     * Returns the same GalneZaModel type that listShiftSettlements returns per item. A list entry
     * and this detail therefore share one shape, though the fields the server fills may differ.
     */
    @POST("calrilio/merchant_operation/v1/shift_settlement/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getGalneZaDetail(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<GalneZaModel>

    /**
     * This uses the shift_settlement print path, which is separate from printShift's shift print
     * path.
     */
    @POST("calrilio/merchant_operation/v1/shift_settlement/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printGalneZa(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * The sold-dishes list uses the settlement service but reuses ProductSkuModel from the shift
     * dishes statistics.
     */
    @POST("calrilio/merchant_operation/v1/shift_settlement/sold_dishes/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listSoldDishes(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ProductSkuModel>>

    @POST("calrilio/merchant_operation/v1/shift/top_up_statistics")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftTopUpStatistics(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ShiftTopUpModel>>

    /**
     * Posts a body to query the ongoing shift. getHaveOngoingShift checks the same kind of state
     * through a GET with only the shop id in the path.
     */
    @POST("calrilio/merchant_operation/v1/shift/on_going/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryOngoingShift(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<ShiftInfoModel>

    /**
     * Takes no parameters, so the request has no body or path value. Its header set uses
     * secret:merchant like the other attendance endpoints.
     */
    @GET("o2oms/attendance/server_time")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getServerTime(): BaseModel<AttendanceTimeModel>

    /**
     * punchIn and punchOut share AttendanceResultModel, so callers distinguish the two only by
     * which method they called.
     */
    @POST("o2oms/attendance/punch_in")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun punchIn(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<AttendanceResultModel>

    @POST("o2oms/attendance/punch_out")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun punchOut(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<AttendanceResultModel>

    /**
     * Lists attendance staff as a BaseListModel, while getAttendanceStaffStatus returns a single
     * status object.
     */
    @POST("o2oms/attendance/attendance_staff/list")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun listAttendanceStaff(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<AttendanceStaffModel>>

    @POST("o2oms/attendance/attendance_staff/status")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getAttendanceStaffStatus(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<AttendanceStatusModel>

    @GET("calrilio/merchant_operation/v1/shift/have_ongoing_shift/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getHaveOngoingShift(
        @Path("shop_id") shopId: String,
    ): BaseModel<OngoingShiftModel>

    /**
     * The response body is untyped, so anything beyond the envelope must be read from the Any
     * payload at runtime.
     */
    @GET("calrilio/order/b/v3/checkout_record/transaction_settle/finix/cloud_in_person/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getFinixCloudInPerson(
        @Path("shop_id") shopId: String,
    ): BaseModel<Any>

    @POST("calrilio/order/b/v3/checkout_record/un_enter_tips/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listUnEnterTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<UnEnterTipsModel>

    /**
     * This path is v1 while the neighbouring checkout_record endpoints are v3 or v4.
     */
    @POST("calrilio/order/b/v1/checkout_record/third_party_settle_record/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listThirdPartySettleRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<ServerSettleRecordModel>

    /**
     * Settled and unsettled transaction lists both decode into UnSettledTransactionListModel, but
     * they hit different API versions (v1 and v4).
     */
    @POST("calrilio/order/b/v1/checkout_record/settled_transaction/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listSettledTransactions(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<UnSettledTransactionListModel>

    @POST("calrilio/order/b/v4/checkout_record/un_settled_transaction/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listUnSettledTransactions(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<UnSettledTransactionListModel>

    /**
     * Both this update and updateTransactionSettle return BaseModel<Any>, so success is judged by
     * the envelope alone.
     */
    @POST("calrilio/order/b/v3/checkout_record/enter_tips/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateEnterTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateTransactionSettle(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * Unlike the other transaction_settle update, this one returns a typed SettlementListModel.
     */
    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateIposPaysSpin(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<SettlementListModel>

    @POST("calrilio/order/b/v3/tips/pre_auth")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun preAuthTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * This order-service variant returns ShiftTipsListModel, a single object rather than a
     * BaseListModel.
     */
    @POST("calrilio/order/b/v3/shift/tips/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listOrderShiftTips(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<ShiftTipsListModel>

    /**
     * Returns the shift history page as a BaseListModel of ShiftInfoItemModel.
     */
    @POST("calrilio/merchant_operation/v1/shift/his/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryShiftHistory(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<ShiftInfoItemModel>>

    /**
     * This is the only body built from a typed request model instead of a map. Its field names in
     * the serialized body therefore come from CashDrawerOperateRecodeRequestModel and the
     * converter.
     */
    @POST("calrilio/merchant_operation/v1/cash_drawer/operation_record/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryCashDrawerOperateRecords(
        @Body params: CashDrawerOperateRecodeRequestModel,
    ): BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>

    /**
     * The upload endpoint and the two upload_record endpoints below share the report v2
     * business_data prefix. Only the query returns typed records.
     */
    @POST("calrilio/report/v2/report/business_data/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadBusinessData(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    @POST("calrilio/report/v2/report/business_data/upload_record/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateUploadBusinessDataRecord(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    @POST("calrilio/report/v2/report/business_data/upload_record/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryUploadBusinessDataRecords(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<BaseListModel<UploadBusinessDataRecordModel>>

    /**
     * The export returns BaseModel<Any>, so any file reference or data in the payload is read
     * untyped.
     */
    @POST("calrilio/report/v2/report/hourly_gto_sales/export")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun exportHourlyGtoSales(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<Any>

    /**
     * Takes the shift id as a URL-encoded path segment rather than a body field.
     */
    @GET("calrilio/merchant_operation/v1/shift/print_detail/{shift_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftPrintDetail(
        @Path("shift_id") shiftId: String,
    ): BaseModel<PrintShiftDetailModel>

    /**
     * The path sits under shift_settlement, but the return type is UploadBusinessDataSettingModel
     * from the shop model package.
     */
    @GET("calrilio/merchant_operation/v1/shift_settlement/upload_business_data_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getUploadBusinessDataSetting(
        @Path("shop_id") shopId: String,
    ): BaseModel<UploadBusinessDataSettingModel>

    /**
     * Each operator's credit card tips of a shift (shop_id, shift_id).
     */
    @POST("calrilio/order/b/v3/shift/tips/employee_list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftEmployeeCreditCardTips(
        @Body params: MutableMap<String, Any>,
    ): BaseModel<ShiftEmployeeCreditCardTipsModel>
}
