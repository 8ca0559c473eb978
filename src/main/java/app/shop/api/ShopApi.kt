/*
 * Declares a Retrofit service for reading and changing a shop's settings, accounts, payments,
 * terminals and staffing. Retrofit generates the implementation when the interface is created.
 * Each method is a suspend function returning a BaseModel wrapper, so it must be called from a
 * coroutine. A non-2xx status throws HttpException and a transport failure throws IOException
 * instead of returning. Every method carries two static headers, a secret value and the same
 * url_key, sent exactly as written. Reads mostly put an id in the path, while writes and filtered
 * queries post a map or model body through the configured converter.
 */
package app.shop.api

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.CourierListModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OnlinePaymentChannelResp
import com.fensaren.data.shop.model.PayChannelModel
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
 * Nothing in the interface links one call to another or holds state, so any ordering between calls
 * is left to callers.
 */
@JvmSuppressWildcards
interface ShopApi {

    /**
     * 查询店铺详情 query shop info
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The caller's map is posted unchanged as the body, and the reply is decoded as a single
     * ShopModelItem.
     */
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopDetail(@Body params: Map<String, Any?>): BaseModel<ShopModelItem>

    /**
     * 查询店铺详情2
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This uses the exact endpoint of queryShopDetail but decodes the reply into ShopsItemModel,
     * so one response shape must fit both models.
     */
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopDetailItems(@Body params: Map<String, Any?>): BaseModel<ShopsItemModel>

    /**
     * 查询店铺 query shop
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This is a v2 query rather than the v3 detail path above, and its filter fields travel only
     * in the posted map.
     */
    @POST("o2oms/merchant/v2/shop/query")
    suspend fun queryShops(@Body params: Map<String, Any?>): BaseModel<ShopsModel>

    /**
     * 查询网络订单入口配置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This takes a MutableMap where its neighbours take a read-only Map, so callers must pass a
     * mutable one. Only its entries are sent.
     */
    @POST("calrilio/delivery/v1/shop/shop_setting_query")
    suspend fun getOnlineOrderEntryConfig(@Body params: MutableMap<String, Any?>): BaseModel<OnlineOrderEntryConfigModel>

    /**
     * 查询三方终端列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/device_manage/v1/third_party_terminal/list")
    suspend fun getThirdPartyTerminals(@Body params: Map<String, Any?>): BaseModel<ThirdPartyTerminalListModel>

    /**
     * 删除三方终端
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/device_manage/v1/third_party_terminal/delete")
    suspend fun deleteThirdPartyTerminal(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 添加/编辑网络订单入口终端(三方终端) edit network order entry terminal
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Unlike the map-based list and delete calls, this sends a typed ThirdPartyTerminalItemModel.
     * One endpoint serves both add and edit, and the reply payload is untyped.
     */
    @POST("calrilio/merchant_operation/device_manage/v1/third_party_terminal/upsert")
    suspend fun upsertThirdPartyTerminal(@Body model: ThirdPartyTerminalItemModel): BaseModel<Any>

    /**
     * 查询店铺完整设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Retrofit URL-encodes the shop id in the path, so a '/' in the id becomes %2F instead of
     * starting a new segment.
     */
    @GET("calrilio/merchant_operation/v1/merchant/shop/query/{shop_id}")
    suspend fun getShopFullSetting(@Path("shop_id") shopId: String): BaseModel<ShopFullSettingModel>

    /**
     * 获取运营设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This reads from the operate_setting prefix that initOperateSetting and updateOperateSetting
     * post to.
     */
    @GET("calrilio/merchant_operation/v1/operate_setting/{shop_id}")
    suspend fun getOperateSetting(@Path("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * 根据门店 ID 获取组织详情
     */
    @Headers(
        "secret:distribution",
        "url_key:domain_api_disoo"
    )
    /**
     * This is the only call under the distribution secret, and it looks up the organization by
     * shop id.
     */
    @GET("distribution/b/v1/org/org_setting/by_shop/{shop_id}")
    suspend fun getOrgSetting(@Path("shop_id") shopId: String): BaseModel<ShopOrgSettingModel>

    /**
     * 获取支付设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This shares its GET path with getPaymentConfiguration and differs only in the model used for
     * decoding. A field added to one model is not seen through the other.
     */
    @GET("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getShopPaymentSetting(@Path("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * 获取支付渠道列表
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This is keyed by shop id in the path, one level below the payment_setting read above.
     */
    @GET("calrilio/merchant_operation/v1/payment_setting/pay_channel/list/{shop_id}")
    suspend fun getPayChannels(@Path("shop_id") shopId: String): BaseModel<PayChannelModel>

    /**
     * v2/config/payment_method/list
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * The leading slash makes Retrofit resolve this path against the base URL's host. Any path
     * segments in the base URL are dropped for this call alone, unlike every other relative path
     * here.
     */
    @POST("/payment/v2/config/payment_method/list")
    suspend fun getOnlinePaymentChannels(@Body params: Map<String, Any?>): BaseModel<OnlinePaymentChannelResp>

    /**
     * 获取角色列表
     */
    @Headers(
        "secret:sms",
        "url_key:domain_api_disoo"
    )
    /**
     * This is the first of three calls under the sms secret. The role filter goes in the posted
     * map, not the path.
     */
    @POST("sms/mpms/v1/user_role/list")
    suspend fun getUserRoles(@Body params: Map<String, Any?>): BaseModel<ShopRoleListModel>

    /**
     * 获取呼叫服务员配置
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This is served under the merchant secret and o2oms prefix, unlike the delivery-secret
     * settings around it.
     */
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    suspend fun getFenveTixSetting(@Path("shop_id") shopId: String): BaseModel<FenveTixSettingModel>

    /**
     * 获取短信服务设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Despite the sms_setting path, this is sent under the delivery secret rather than the sms
     * one.
     */
    @GET("calrilio/merchant_operation/v1/sms_setting/{shop_id}")
    suspend fun getSmsSetting(@Path("shop_id") shopId: String): BaseModel<SmsSettingModel>

    /**
     * Returns staff on shifts still under way for the shop id in the path, decoded as
     * OnGoingShiftStaffModel.
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    @GET("calrilio/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}")
    suspend fun getOnGoingShiftStaffs(@Path("shop_id") shopId: String): BaseModel<OnGoingShiftStaffModel>

    /**
     * Writes payment settings from a caller-built map. The reply payload is typed Any, so only the
     * BaseModel wrapper is usable.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/payment_setting/update")
    suspend fun updatePaymentSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 返回当前用户下门店列表及时区信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v1/shop_list/timezone_info/{user_id}")
    suspend fun getTimezoneInfoShops(@Path("user_id") userId: String?): BaseModel<TimezoneInfoShopListModel>

    /**
     * 通过门店ID获取该门店全部账号列表
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/account/shop_accounts/{shop_id}")
    suspend fun getShopAccounts(@Path("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * 查询门店是否支持PIN登录
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/login/pin_login_support/{shop_id}")
    suspend fun getPinLoginSupport(@Path("shop_id") shopId: String): BaseModel<PinLoginSupportModel>

    /**
     * 根据门店ID获取外卖设置
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The delivery setting comes from the merchant o2oms service, separate from the calrilio
     * online-order settings further down.
     */
    @GET("o2oms/merchant/v2/delivery_setting/{shop_id}")
    suspend fun getDeliverySetting(@Path("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * 获取考勤综合设置信息
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Decodes into a model from the change_schedule package. The per-shop attendance call near the
     * end uses a different path and model.
     */
    @GET("calrilio/merchant_operation/v1/attendance_setting/comprehensive/detail/{shop_id}")
    suspend fun getAttendanceComprehensiveDetail(@Path("shop_id") shopId: String): BaseModel<AttendanceComprehensiveSettingModel>

    /**
     * 查询用户权限信息
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Both values are query parameters. As non-null Strings they are always sent, and an empty
     * string still goes out as an empty value.
     */
    @GET("o2oms/user/v2/permission/query")
    suspend fun getUserPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String
    ): BaseModel<UserPermission>

    /**
     * Reads online-order status settings by shop id, under the online_order_setting prefix that
     * getCouriers also uses.
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This path has a b segment before the version, unlike the neighbouring merchant_operation
     * paths.
     */
    @GET("calrilio/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}")
    suspend fun getOnlineOrderStatusSetting(@Path("shop_id") shopId: String): BaseModel<OnlineOrderStatusSettingModel>


    /**
     * 查询配送平台
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * The path is country-scoped, and the criteria are carried in the posted map.
     */
    @POST("calrilio/delivery/v1/country/thirdparty_platform/query")
    suspend fun getDeliveryPlatforms(@Body params: Map<String, Any?>): BaseModel<DeliveryPlatformListModel>

    /**
     * Changes only the report cycle time through its own endpoint, and the reply is untyped.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/report_setting/cycle_time/update")
    suspend fun updateReportCycleTime(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取报表设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Fetches report settings by shop id. Cycle time changes go through updateReportCycleTime
     * rather than this path.
     */
    @GET("calrilio/merchant_operation/v1/report_setting/{shop_id}")
    suspend fun getReportSetting(@Path("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * 获取门店信息
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Although the path is an operate_setting sub-path, the reply is decoded as
     * TimezoneShopInfoModel.
     */
    @GET("calrilio/merchant_operation/v1/operate_setting/store_info/{shop_id}")
    suspend fun getStoreInfo(@Path("shop_id") shopId: String): BaseModel<TimezoneShopInfoModel>

    /**
     * 获取门店版本信息
     */
    @Headers(
        "secret:sms",
        "url_key:domain_api_disoo"
    )
    /**
     * Because this is a POST with no path id, any filter must be placed in the map body.
     */
    @POST("sms/mpms/v1/shop_version/list")
    suspend fun getShopVersions(@Body params: Map<String, Any?>): BaseModel<ShopVersionModel>

    /**
     * 订阅价格查询
     */
    @Headers(
        "secret:sms",
        "url_key:domain_api_disoo"
    )
    /**
     * Takes no parameters, so the request is identical for every caller apart from its two static
     * headers.
     */
    @GET("sms/mpms/v1/global_version/price/query")
    suspend fun getSubscriptionPrice(): BaseModel<SubscriptionPriceModel>

    /**
     * 查询店铺基本设置
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Reads basic settings from the merchant service, distinct from getShopFullSetting, which
     * reads the calrilio service.
     */
    @GET("o2oms/merchant/v2/shop_setting/{shop_id}")
    suspend fun getShopSetting(@Path("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * 获取目前门店支付类型的项目。
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This is the same endpoint as getShopPaymentSetting. Calling both for one shop issues two
     * separate requests.
     */
    @GET("calrilio/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getPaymentConfiguration(@Path("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * Initialization posts a map to the same prefix that getOperateSetting reads. Success is
     * judged only from the untyped BaseModel reply.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/operate_setting/init")
    suspend fun initOperateSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取班表设置
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Decodes into ShiftSettingModel from the change_schedule package, as
     * getAttendanceComprehensiveDetail does.
     */
    @GET("calrilio/merchant_operation/v1/operate_setting/shift_setting/{shop_id}")
    suspend fun getShiftSetting(@Path("shop_id") shopId: String): BaseModel<ShiftSettingModel>

    /**
     * 获取供应商店铺列表 根据supplier_id
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/shop_setting_list/query")
    suspend fun getSupplierShops(@Query("supplier_id") supplierId: String): BaseModel<SupplierShopsModel>


    /**
     * 获取菜品数量信息
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This is the only call on the calrilio dishes path, and the shop id in the path picks which
     * shop's dishes are counted.
     */
    @GET("calrilio/dishes/b/v1/dishes/count/{shop_id}")
    suspend fun getShopDishQuantity(@Path("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * This is the only update whose reply is decoded into a model, ShopModel, rather than Any.
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * This is posted under the merchant secret, like queryShops and the detail queries, but to a
     * v2 base_info path.
     */
    @POST("o2oms/merchant/v2/base_info/update")
    suspend fun updateShopBaseInfo(@Body params: Map<String, Any?>): BaseModel<ShopModel>

    /**
     * 获取供应商账号管理信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    suspend fun getSupplierManage(@Path("supplier_id") supplier_id: String): BaseModel<ShopSupplierManageModel>

    /**
     * 获取企业设置信息
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/company_setting/{company_id}")
    suspend fun getCompanySetting(@Path("company_id") companyId: String): BaseModel<CompanySettingModel>

    /**
     * 查询骑手配送方式
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/online_order_setting/courier/list")
    suspend fun getCouriers(@Query("shop_id") shopId: String): BaseModel<CourierListModel>

    /**
     * 获取电子发票配置信息
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}")
    suspend fun getEInvoiceSetting(@Path("shop_id") shopId: String): BaseModel<EInvoiceSettingModel>

    /**
     * 返回指定门店下的出勤配置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("calrilio/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    suspend fun getAttendanceSetting(@Path("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    /**
     * 更新运营设置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/operate_setting/update")
    suspend fun updateOperateSetting(@Body params: Map<String, Any?>): BaseModel<Any>
}
