package app.crm.api

import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CountModel
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.data.order.model.detail_v2.CouponListModel
import com.fensaren.data.crm.model.CouponSendListModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * CRM API接口定义
 *
 * 定义所有与客户关系管理相关的网络请求接口
 * 包括客户信息管理、营销优惠券、发票管理、配送地址等功能
 */
interface CrmApi {

    /**
     * 获取顾客详情（通过手机号）
     *
     * @param phone 顾客手机号
     * @param shopId 门店ID
     * @return 顾客信息模型
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/user_info/{phone}")
    suspend fun getCustomerByPhone(
        @Path("phone") phone: String,
        @Query("shop_id") shopId: String
    ): BaseModel<CustomerModel>

    /**
     * 获取顾客详情（通过用户ID）
     *
     * @param userId 用户ID
     * @return 顾客信息模型
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/detail")
    suspend fun getCustomerByUserId(
        @Query("user_id") userId: String
    ): BaseModel<CustomerModel>

    /**
     * 获取顾客详情（通过会员卡号）
     *
     * @param memberCard 会员卡号
     * @param shopId 门店ID
     * @return 顾客信息模型
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/detail")
    suspend fun getCustomerByMemberCard(
        @Query("member_card") memberCard: String,
        @Query("shop_id") shopId: String
    ): BaseModel<CustomerModel>

    /**
     * 创建顾客
     *
     * @param customer 顾客信息
     * @return 创建后的顾客信息
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/create")
    suspend fun createCustomer(
        @Body customer: CustomerModel
    ): BaseModel<CustomerModel>

    /**
     * 更新顾客信息
     *
     * @param customer 顾客信息
     * @return 操作结果
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/update")
    suspend fun updateCustomer(
        @Body customer: CustomerModel
    ): BaseModel<Any>

    /**
     * 查询顾客列表
     *
     * @param params 查询参数
     * @return 顾客列表
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/list")
    suspend fun listCustomers(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<BaseListModel<CustomerModel>>

    /**
     * 获取可用优惠券数量
     *
     * @param params 查询参数
     * @return 可用优惠券数量
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/available/count")
    suspend fun getAvailableCouponCount(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CountModel>

    /**
     * 查询用户优惠券列表
     *
     * @param params 查询参数
     * @return 用户优惠券列表
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/v1/user_coupon/query")
    suspend fun queryUserCoupons(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CouponListModel>

    /**
     * 获取优惠券详情
     *
     * @param params 查询参数
     * @return 优惠券详情
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/detail")
    suspend fun getCouponDetail(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CouponDetailModel>

    /**
     * 记录优惠券访问
     *
     * @param params 查询参数
     * @return 操作结果
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/visit")
    suspend fun visitCoupon(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CountModel>

    /**
     * 发送优惠券
     *
     * @param params 发送参数
     * @return 操作结果
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/issue")
    suspend fun issueCoupon(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 核销优惠券
     *
     * @param params 核销参数
     * @return 操作结果
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/redeem")
    suspend fun redeemCoupon(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 查询已发送优惠券列表
     *
     * @param params 查询参数
     * @return 已发送优惠券列表
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/v1/user_coupon/send/list")
    suspend fun listSentCoupons(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<CouponSendListModel>

    /**
     * 查询礼品卡：卡号在该公司下的状态（是否存在、可否售卖、卡类型）
     *
     * The code names no path for the gift card calls (GiftCardViewModel calls them through
     * CRMRepository, and no endpoint stands anywhere): these two paths are this project's own,
     * laid out like the top-up ones below, and the backend stand-in answers them.
     *
     * @param companyId 公司ID
     * @param cardNumber 卡号（仅数字）
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/gift_card/b/v1/card/query")
    suspend fun queryGiftCard(
        @Query("company_id") companyId: String,
        @Query("card_number") cardNumber: String
    ): BaseModel<GiftCardDetailModel>

    /**
     * 为门店取一个新的电子礼品卡卡号
     *
     * @param shopId 门店ID
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/gift_card/b/v1/digital_card_number/{shop_id}")
    suspend fun getDigitalCardNumber(
        @Path("shop_id") shopId: String
    ): BaseModel<GiftCardDetailModel>

    /**
     * 获取充值页面配置
     *
     * @param companyId 公司ID
     * @return 充值页面配置信息
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/top_up/b/v1/top_up_setting/company/{company_id}")
    suspend fun getTopUpSetting(
        @Path("company_id") companyId: String
    ): BaseModel<TopUpSettingModel>

    /**
     * 获取充值规则列表
     *
     * @param params 查询参数
     * @return 充值规则列表
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/top_up/b/v1/top_up_rule/list")
    suspend fun listTopUpRules(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<BaseListModel<TopUpRuleModel>>

    /**
     * 创建充值
     *
     * @param params 充值参数
     * @return 操作结果
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/top_up/b/v1/create")
    suspend fun createTopUp(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 查询顾客用户(C端)的优惠券
     *
     * @param params 查询参数
     * @return 优惠券列表和分页信息
     */
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/list")
    suspend fun listUserCoupons(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<BaseListModel<UserCouponListModel>>

    /**
     * 更新配送地址
     *
     * @param model 更新参数
     * @return 操作结果
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/delivery_address/update")
    suspend fun updateDeliveryAddress(
        @Body model: UpdateCustomerDeliveryAddress
    ): BaseModel<Any>

    /**
     * 新增配送地址
     *
     * @param model 新增参数
     * @return 操作结果
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/delivery_address/add")
    suspend fun addDeliveryAddress(
        @Body model: AddCustomerDeliveryAddress
    ): BaseModel<Any>


    /**
     * 删除配送地址
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/delivery_address/del")
    suspend fun deleteDeliveryAddress(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 扫描顾客二维码
     *
     * @param crmUserId 顾客ID
     * @return 操作结果
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/scan_qrcode/{crm_user_id}")
    suspend fun scanCrmQrcode(
        @Path("crm_user_id") crmUserId: String
    ): BaseModel<Any>

    /**
     * 查询验券记录
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/check_coupon/query")
    suspend fun queryCheckCoupon(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 顾客订单 - 查询
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/order/query")
    suspend fun queryCustomerOrders(
        @Query("shop_id") shopId: String,
        @Query("user_id") userId: String
    ): BaseModel<BaseListModel<CustomerOrderModel>>

    /**
     * 关联订单 更新
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/associate_order/update")
    suspend fun updateAssociateOrder(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 关联订单 取消
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/associate_order/cancel")
    suspend fun cancelAssociateOrder(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 标签列表
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/user_tag/option/list")
    suspend fun listCustomerTagOptions(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<BaseListModel<CustomerTagModel>>

    /**
     * 标签创建 - 创建标签
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/user_tag/create")
    suspend fun createUserTag(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<Any>

    /**
     * 更新纳税人信息
     *
     * @param model 纳税人信息
     * @return 操作结果
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/taxpayer/update")
    suspend fun updateTaxpayerInfo(
        @Body model: UpdateTaxpayerInfoModel
    ): BaseModel<Any>

    /**
     * 开具发票
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/invoice/b/issue")
    suspend fun issueInvoice(
        @Body model: InvoiceIssueModel
    ): BaseModel<Any>

    /**
     * 以色列国家发票
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/third/connect/v1/invoices/{shop_id}/create")
    suspend fun createIsraelInvoice(
        @Path("shop_id") shopId: String,
        @Body model: IsraelInvoiceCreateModel
    ): BaseModel<Any>
}
