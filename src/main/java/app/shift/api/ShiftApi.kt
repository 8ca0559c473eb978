/*
 * Declares the Retrofit HTTP endpoints that the app uses for shifts, shift settlement, transaction
 * settlement, tips, sales and discount statistics, business-data upload and staff attendance.
 * Every method is a suspend function, so it must be called from a coroutine, and it returns a
 * BaseModel wrapper around its payload; paged or multi-row results are further wrapped in
 * BaseListModel. Every method carries two static headers. The shift, order and report calls send
 * secret "delivery", the attendance calls send secret "merchant", and all of them send the same
 * url_key. Nearly all POST calls take an untyped MutableMap<String, Any> body, so field names and
 * value types are not checked at compile time. queryCashDrawerOperateRecords is the exception and
 * takes a typed request model. The GET calls carry only a shop or shift id in the URL path.
 */
package app.shift.api

import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.model.CashCountConfigModel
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
import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.GalneZaPrintContentModel
import com.fensaren.data.change_schedule.model.GalneZaSuccessModel
import com.fensaren.data.change_schedule.model.ShiftTipsListModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.data.change_schedule.model.SpecialCaseItemModel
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

interface ShiftApi {
    
    
    /**
     * Start shift
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/start")
    suspend fun startShift(@Body params: MutableMap<String, Any>): BaseModel<StartShiftResultModel>

    /**
     * End shift
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/end")
    suspend fun endShift(@Body params: MutableMap<String, Any>): BaseModel<Any>
    
    /**
     * Check if have ongoing shift
     
     */
    @GET("calrilio/merchant_operation/v1/shift/have_ongoing_shift/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun hasOngoingShift(
        @Path("shop_id") shopId: String
    ): BaseModel<OngoingShiftModel>


    @GET("calrilio/merchant_operation/shift/{shift_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftInfo(
        @Path("shift_id") shiftId: String
    ): BaseModel<ShiftInfoModel>

    /**
     * Query ongoing shift info
     
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/on_going/query")
    suspend fun queryOngoingShift(@Body params: MutableMap<String, Any>): BaseModel<ShiftInfoModel>

    /**
     * Query shift history

     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/his/query")
    suspend fun queryShiftHistory(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ShiftInfoItemModel>>

    /**
     * Get ongoing shift to enter tips
     
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/ongoing/to_enter_tips")
    suspend fun getOngoingShiftToEnterTips(@Body params: MutableMap<String, Any>): BaseModel<CurrentShiftInfoModel>

    /**
     * Get product category statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/category_statistics")
    suspend fun getCategoryStatistics(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ProductCategoryModel>>

    /**
     * Get dishes statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/dishes_statistics")
    suspend fun getDishesStatistics(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ProductSkuModel>>

    /**
     * Get order discount statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/order_discount_statistics")
    suspend fun getOrderDiscountStatistics(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ShiftOrderDiscountStatistics>>

    /**
     * Get shift print detail

     */
    @GET("calrilio/merchant_operation/v1/shift/print_detail/{shift_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShiftPrintDetail(@Path("shift_id") shiftId: String): BaseModel<PrintShiftDetailModel>

    /**
     * Get cash count config
     */
    @GET("calrilio/merchant_operation/v1/shift/cash_count_config/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCashCountConfig(@Path("shop_id") shopId: String): BaseModel<CashCountConfigModel>

    /**
     * Print shift
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/print")
    suspend fun printShift(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Get shift print content
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/print_content")
    suspend fun getShiftPrintContent(@Body params: MutableMap<String, Any>): BaseModel<ShiftPrintContentModel>

    /**
     * Update enter tips

     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/enter_tips/update")
    suspend fun updateEnterTips(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Query un-enter tips list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/un_enter_tips/list")
    suspend fun getUnEnterTips(@Body params: MutableMap<String, Any>): BaseModel<UnEnterTipsModel>

    /**
     * Query un-settled transaction list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v4/checkout_record/un_settled_transaction/list")
    suspend fun getUnSettledTransactions(@Body params: MutableMap<String, Any>): BaseModel<UnSettledTransactionListModel>

    /**
     * Query cash drawer operate records
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/cash_drawer/operation_record/query")
    suspend fun queryCashDrawerOperateRecords(@Body params: CashDrawerOperateRecodeRequestModel): BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>

    /**
     * Print shift settlement
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/print")
    suspend fun printGalneZa(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Pre-authorize tips

     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/tips/pre_auth")
    suspend fun preAuthTips(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Update IPOS pays spin
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update")
    suspend fun updateIposPaysSpin(@Body params: MutableMap<String, Any>): BaseModel<SettlementListModel>

    /**
     * Get sold dishes list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/sold_dishes/list")
    suspend fun getSoldDishesList(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ProductSkuModel>>

    /**
     * Get shift settlement print content
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/print_content")
    suspend fun getGalneZaPrintContent(@Body params: MutableMap<String, Any>): BaseModel<GalneZaPrintContentModel>

    /**
     * Get shift settlement list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/list")
    suspend fun getGalneZaList(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<GalneZaModel>>

    /**
     * Get shift settlement detail
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/detail")
    suspend fun getGalneZaDetail(@Body params: MutableMap<String, Any>): BaseModel<GalneZaModel>

    /**
     * Settle shift
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift_settlement/settle")
    suspend fun settleShift(@Body params: MutableMap<String, Any>): BaseModel<GalneZaSuccessModel>

    /**
     * Get shift settlement upload business data setting
     */
    @GET("calrilio/merchant_operation/v1/shift_settlement/upload_business_data_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getUploadBusinessDataSetting(@Path("shop_id") shopId: String): BaseModel<UploadBusinessDataSettingModel>

    /**
     * Query upload business data records
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/report/v2/report/business_data/upload_record/query")
    suspend fun queryUploadBusinessDataRecords(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<UploadBusinessDataRecordModel>>

    /**
     * Upload business data
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/report/v2/report/business_data/upload")
    suspend fun uploadBusinessData(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Update business data upload record
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/report/v2/report/business_data/upload_record/update")
    suspend fun updateBusinessDataUploadRecord(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Settle transaction
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/settle")
    suspend fun settleTransaction(@Body params: MutableMap<String, Any>): BaseModel<SettlementListModel>

    /**
     * Update transaction settle
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/update")
    suspend fun updateTransactionSettle(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Get pax checkout statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/pax_checkout_statistics")
    suspend fun getPaxCheckoutStatistics(@Body params: MutableMap<String, Any>): BaseModel<PaxCheckoutStatisticsModel>

    /**
     * Get finix cloud in person
     */
    @GET("calrilio/order/b/v3/checkout_record/transaction_settle/finix/cloud_in_person/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getFinixCloudInPerson(@Path("shop_id") shopId: String): BaseModel<Any>

    /**
     * Query shift tips list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/shift/tips/list")
    suspend fun getShiftTipsList(@Body params: MutableMap<String, Any>): BaseModel<ShiftTipsListModel>

    /**
     * Get shift employee credit card tips
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/shift/tips/employee_list")
    suspend fun getShiftEmployeeCreditCardTips(@Body params: MutableMap<String, Any>):
            BaseModel<ShiftEmployeeCreditCardTipsModel>

    /**
     * Get shift tips statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/tips/list")
    suspend fun getShiftTips(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ShiftTipsModel>>

    /**
     * Get shift top up statistics
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/top_up_statistics")
    suspend fun getShiftTopUpStatistics(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<ShiftTopUpModel>>

    /**
     * Get shift special case list
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/shift/operation/list")
    suspend fun getSpecialCaseList(@Body params: MutableMap<String, Any>):
            BaseModel<BaseListModel<SpecialCaseItemModel>>

    /**
     * Get settled transaction list

     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v1/checkout_record/settled_transaction/list")
    suspend fun getSettledTransactions(@Body params: MutableMap<String, Any>): BaseModel<UnSettledTransactionListModel>

    /**
     * Query third party settle records

     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v1/checkout_record/third_party_settle_record/list")
    suspend fun getThirdPartySettleRecords(@Body params: MutableMap<String, Any>):
            BaseModel<ServerSettleRecordModel>

    /**
     * Update pax sale
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/transaction_settle/pax/sale/update")
    suspend fun updatePaxSale(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * Hourly GTO sales export
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/report/v2/report/hourly_gto_sales/export")
    suspend fun exportHourlyGtoSales(@Body params: MutableMap<String, Any>): BaseModel<Any>

    // ============================================================
    // Attendance

    /**
     * Get server time
     */
    @GET("o2oms/attendance/server_time")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getServerTime(): BaseModel<AttendanceTimeModel>

    /**
     * Clock-in
     
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/punch_in")
    suspend fun punchIn(@Body params: MutableMap<String, Any>): BaseModel<AttendanceResultModel>

    /**
     * Clock-out
     
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/punch_out")
    suspend fun punchOut(@Body params: MutableMap<String, Any>): BaseModel<AttendanceResultModel>

    /**
     * Break start

     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/break_start")
    suspend fun startBreak(@Body params: MutableMap<String, Any>): BaseModel<AttendanceResultModel>

    /**
     * Break end
     
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/break_end")
    suspend fun endBreak(@Body params: MutableMap<String, Any>): BaseModel<AttendanceResultModel>

    /**
     * Get attendance staff list

     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/attendance_staff/list")
    suspend fun getAttendanceStaffList(@Body params: MutableMap<String, Any>): BaseModel<BaseListModel<AttendanceStaffModel>>

    /**
     * Get attendance staff Status
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/attendance_staff/status")
    suspend fun getAttendanceStaffStatus(@Body params: MutableMap<String, Any>): BaseModel<AttendanceStatusModel>
}
