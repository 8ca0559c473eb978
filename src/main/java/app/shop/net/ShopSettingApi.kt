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
import com.fensaren.project_common.model.BaseModel

import vo.a_2
import vo.f_2
import vo.k_2
import vo.o_2
import vo.s_2
import vo.t_2

/**
 * Shop settings API
 */
interface ShopSettingApi {

    /**
     * Get supplier shops by supplier ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v2/shop_setting_list/query")
    suspend fun getSupplierShops(@t_2("supplier_id") supplierId: String): BaseModel<SupplierShopsModel>

    /**
     * Get supplier management settings
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    suspend fun getSupplierManage(@s_2("supplier_id") supplierId: String): BaseModel<ShopSupplierManageModel>

    /**
     * Get call waiter setting by shop ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    suspend fun getFenveTixSetting(@s_2("shop_id") shopId: String): BaseModel<FenveTixSettingModel>

    /**
     * Get timezone info shop list by user ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/user/v1/shop_list/timezone_info/{user_id}")
    suspend fun getTimezoneInfoShopList(@s_2("user_id") userId: String): BaseModel<TimezoneInfoShopListModel>

    /**
     * Get shop dish quantity
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/dishes/b/v1/dishes/count/{shop_id}")
    suspend fun getShopDishQuantity(@s_2("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * Get on-going shift staffs by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}")
    suspend fun getOnGoingShiftStaffs(@s_2("shop_id") shopId: String): BaseModel<OnGoingShiftStaffModel>

    /**
     * Get full shop setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/merchant/shop/query/{shop_id}")
    suspend fun getShopFullSetting(@s_2("shop_id") shopId: String): BaseModel<ShopFullSettingModel>

    /**
     * Get shop organization setting by shop ID
     */
    @k_2(["secret:distribution", "url_key:domain_api_disoo"])
    @f_2("distribution/b/v1/org/org_setting/by_shop/{shop_id}")
    suspend fun getShopOrgSetting(@s_2("shop_id") shopId: String): BaseModel<ShopOrgSettingModel>

    /**
     * Get shop payment setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getShopPaymentSetting(@s_2("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * Get user permission for a shop
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/user/v2/permission/query")
    suspend fun getUserPermission(
        @t_2("shop_id") shopId: String,
        @t_2("device_type") deviceType: String,
    ): BaseModel<UserPermission>

    /**
     * Get attendance setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    suspend fun getAttendanceSetting(@s_2("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    /**
     * Query shop detail item (v3)
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopDetailItem(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopModelItem>

    /**
     * Get delivery setting by shop ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v2/delivery_setting/{shop_id}")
    suspend fun getDeliverySetting(@s_2("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * Query third-party delivery platforms (v1)
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @o_2("calrilio/delivery/v1/country/thirdparty_platform/query")
    suspend fun queryDeliveryPlatforms(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<DeliveryPlatformListModel>

    /**
     * Query shop roles
     */
    @k_2(["secret:sms", "url_key:domain_api_disoo"])
    @o_2("sms/mpms/v1/user_role/list")
    suspend fun queryShopRoles(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopRoleListModel>

    /**
     * Get e-invoice setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}")
    suspend fun getEInvoiceSetting(@s_2("shop_id") shopId: String): BaseModel<EInvoiceSettingModel>

    /**
     * Update operate setting
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @o_2("calrilio/merchant_operation/v1/operate_setting/update")
    suspend fun updateOperateSetting(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get shop setting by shop ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v2/shop_setting/{shop_id}")
    suspend fun getShopSetting(@s_2("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * Update shop base info (v2)
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/merchant/v2/base_info/update")
    suspend fun updateShopBaseInfo(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopModel>

    /**
     * Get payment configuration by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getPaymentConfiguration(@s_2("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * Query shops item detail (v3)
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopsItemDetail(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopsItemModel>

    /**
     * Get shift setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/operate_setting/shift_setting/{shop_id}")
    suspend fun getShiftSetting(@s_2("shop_id") shopId: String): BaseModel<ShiftSettingModel>

    /**
     * Initialize operate setting for shop
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @o_2("calrilio/merchant_operation/v1/operate_setting/init")
    suspend fun initOperateSetting(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get subscription price
     */
    @k_2(["secret:sms", "url_key:domain_api_disoo"])
    @f_2("sms/mpms/v1/global_version/price/query")
    suspend fun getSubscriptionPrice(): BaseModel<SubscriptionPriceModel>

    /**
     * Query shops (v2)
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @o_2("o2oms/merchant/v2/shop/query")
    suspend fun queryShops(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopsModel>

    /**
     * Get operate setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/operate_setting/{shop_id}")
    suspend fun getOperateSetting(@s_2("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * Get store info by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/operate_setting/store_info/{shop_id}")
    suspend fun getStoreInfo(@s_2("shop_id") shopId: String): BaseModel<TimezoneShopInfoModel>

    /**
     * Query shop versions
     */
    @k_2(["secret:sms", "url_key:domain_api_disoo"])
    @o_2("sms/mpms/v1/shop_version/list")
    suspend fun queryShopVersions(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopVersionModel>

    /**
     * Get online order status setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}")
    suspend fun getOnlineOrderStatusSetting(@s_2("shop_id") shopId: String): BaseModel<OnlineOrderStatusSettingModel>

    /**
     * Get report setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/report_setting/{shop_id}")
    suspend fun getReportSetting(@s_2("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * Query online order entry config
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @o_2("calrilio/delivery/v1/shop/shop_setting_query")
    suspend fun queryOnlineOrderEntryConfig(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<OnlineOrderEntryConfigModel>

    /**
     * Update report cycle time
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @o_2("calrilio/merchant_operation/v1/report_setting/cycle_time/update")
    suspend fun updateReportCycleTime(@a_2 params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Get SMS setting by shop ID
     */
    @k_2(["secret:delivery", "url_key:domain_api_disoo"])
    @f_2("calrilio/merchant_operation/v1/sms_setting/{shop_id}")
    suspend fun getSmsSetting(@s_2("shop_id") shopId: String): BaseModel<SmsSettingModel>

    /**
     * Get shop accounts by shop ID (v2)
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/user/v2/account/shop_accounts/{shop_id}")
    suspend fun getShopAccounts(@s_2("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * Get PIN login support by shop ID
     */
    @k_2(["secret:merchant", "url_key:domain_api_disoo"])
    @f_2("o2oms/merchant/v1/login/pin_login_support/{shop_id}")
    suspend fun getPinLoginSupport(@s_2("shop_id") shopId: String): BaseModel<PinLoginSupportModel>

}
