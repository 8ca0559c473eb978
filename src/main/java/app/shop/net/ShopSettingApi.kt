package app.shop.net

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ReportSettingModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.ShopsModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.module_common.request.base.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Shop settings API
 */
interface ShopSettingApi {

    /**
     * Get supplier shops by supplier ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/shop_setting_list/query")
    suspend fun getSupplierShops(@Query("supplier_id") supplierId: String): BaseModel<SupplierShopsModel>

    /**
     * Get supplier management settings
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    suspend fun getSupplierManage(@Path("supplier_id") supplierId: String): BaseModel<ShopSupplierManageModel>

    /**
     * Get call waiter setting by shop ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    suspend fun getFenveTixSetting(@Path("shop_id") shopId: String): BaseModel<FenveTixSettingModel>

    /**
     * Get timezone info shop list by user ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v1/shop_list/timezone_info/{user_id}")
    suspend fun getTimezoneInfoShopList(@Path("user_id") userId: String): BaseModel<TimezoneInfoShopListModel>

    /**
     * Get shop dish quantity
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/dishes/b/v1/dishes/count/{shop_id}")
    suspend fun getShopDishQuantity(@Path("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * Get on-going shift staffs by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}")
    suspend fun getOnGoingShiftStaffs(@Path("shop_id") shopId: String): BaseModel<OnGoingShiftStaffModel>

    /**
     * Get full shop setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/merchant/shop/query/{shop_id}")
    suspend fun getShopFullSetting(@Path("shop_id") shopId: String): BaseModel<ShopFullSettingModel>

    /**
     * Get shop organization setting by shop ID
     */
    @Headers("secret:distribution", "url_key:domain_api_disoo")
    @GET("distribution/b/v1/org/org_setting/by_shop/{shop_id}")
    suspend fun getShopOrgSetting(@Path("shop_id") shopId: String): BaseModel<ShopOrgSettingModel>

    /**
     * Get shop payment setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getShopPaymentSetting(@Path("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * Get user permission for a shop
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/permission/query")
    suspend fun getUserPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String,
    ): BaseModel<UserPermission>

    /**
     * Get attendance setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    suspend fun getAttendanceSetting(@Path("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    /**
     * Query shop detail item (v3)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopDetailItem(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopModelItem>

    /**
     * Get delivery setting by shop ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/delivery_setting/{shop_id}")
    suspend fun getDeliverySetting(@Path("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * Query third-party delivery platforms (v1)
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/delivery/v1/country/thirdparty_platform/query")
    suspend fun queryDeliveryPlatforms(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<DeliveryPlatformListModel>

    /**
     * Query shop roles
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/user_role/list")
    suspend fun queryShopRoles(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopRoleListModel>

    /**
     * Get e-invoice setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}")
    suspend fun getEInvoiceSetting(@Path("shop_id") shopId: String): BaseModel<EInvoiceSettingModel>

    /**
     * Update operate setting
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/operate_setting/update")
    suspend fun updateOperateSetting(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get shop setting by shop ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/shop_setting/{shop_id}")
    suspend fun getShopSetting(@Path("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * Update shop base info (v2)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/base_info/update")
    suspend fun updateShopBaseInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopModel>

    /**
     * Get payment configuration by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getPaymentConfiguration(@Path("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * Query shops item detail (v3)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopsItemDetail(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopsItemModel>

    /**
     * Get shift setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/operate_setting/shift_setting/{shop_id}")
    suspend fun getShiftSetting(@Path("shop_id") shopId: String): BaseModel<ShiftSettingModel>

    /**
     * Initialize operate setting for shop
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/operate_setting/init")
    suspend fun initOperateSetting(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get subscription price
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @GET("sms/mpms/v1/global_version/price/query")
    suspend fun getSubscriptionPrice(): BaseModel<SubscriptionPriceModel>

    /**
     * Query shops (v2)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop/query")
    suspend fun queryShops(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopsModel>

    /**
     * Get operate setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/operate_setting/{shop_id}")
    suspend fun getOperateSetting(@Path("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * Get store info by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/operate_setting/store_info/{shop_id}")
    suspend fun getStoreInfo(@Path("shop_id") shopId: String): BaseModel<TimezoneShopInfoModel>

    /**
     * Query shop versions
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/shop_version/list")
    suspend fun queryShopVersions(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopVersionModel>

    /**
     * Get online order status setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}")
    suspend fun getOnlineOrderStatusSetting(@Path("shop_id") shopId: String): BaseModel<OnlineOrderStatusSettingModel>

    /**
     * Get report setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/report_setting/{shop_id}")
    suspend fun getReportSetting(@Path("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * Query online order entry config
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/delivery/v1/shop/shop_setting_query")
    suspend fun queryOnlineOrderEntryConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<OnlineOrderEntryConfigModel>

    /**
     * Update report cycle time
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/report_setting/cycle_time/update")
    suspend fun updateReportCycleTime(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get SMS setting by shop ID
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/sms_setting/{shop_id}")
    suspend fun getSmsSetting(@Path("shop_id") shopId: String): BaseModel<SmsSettingModel>

    /**
     * Get shop accounts by shop ID (v2)
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/account/shop_accounts/{shop_id}")
    suspend fun getShopAccounts(@Path("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * Get PIN login support by shop ID
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/login/pin_login_support/{shop_id}")
    suspend fun getPinLoginSupport(@Path("shop_id") shopId: String): BaseModel<PinLoginSupportModel>

}
