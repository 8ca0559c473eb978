package app.delivery.api2

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.export_delivery.model.AuthMerchantListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.order_list.model.DeliveryListModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel

import vo.a_2
import vo.f_2
import vo.k_2
import vo.o_2
import vo.s_2
import vo.t_2

/**
 * Every endpoint pairs a "secret:" tag with the same url_key. Paths under o2oms use the merchant
 * secret and paths under calrilio use the delivery secret, so keep that pairing when adding calls.
 */
interface DeliveryApi {
    // 查询平台服务状态
    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * The {country} placeholder is filled from the parameter bound with the same name, so renaming
     * one side without the other breaks the binding.
     */
    @f_2("o2oms/delivery/v1/platform/service_status/{country}")
    suspend fun getPlatformServiceStatus(@s_2("country") country: String): BaseModel<DeliveryPlatformStatusModel>

    // 获取授权的merchant列表
    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @f_2("calrilio/delivery/b/v2/user/auth_merchant_list/{shop_id}")
    suspend fun getAuthMerchantList(
        @s_2("shop_id") shopId: String,
    ): BaseModel<AuthMerchantListModel>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @o_2("o2oms/delivery/v1/veltalia/order/list/push")
    suspend fun pushVeltaLiaOrderList(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<VeltaLiaOrderListPushModel>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @o_2("o2oms/delivery/v1/veltalia/order/detail/push")
    suspend fun pushVeltaLiaOrderDetail(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * Shares its path template with updateOrderAction. Only the string placed in the segment
     * decides which update the server performs.
     */
    @o_2("o2oms/delivery/v1/order/{status}/update")
    suspend fun updateOrderStatus(
        @s_2("status") status: String,
        @a_2 params: Map<String, @JvmSuppressWildcards Any>?,
    ): BaseModel<Any?>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * Same path as updateOrderStatus. The action string fills the segment that a status fills
     * there.
     */
    @o_2("o2oms/delivery/v1/order/{action}/update")
    suspend fun updateOrderAction(
        @s_2("action") action: String,
        @a_2 params: Map<String, @JvmSuppressWildcards Any>?,
    ): BaseModel<Any?>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @f_2("o2oms/delivery/v1/order/detail/{order_id}")
    suspend fun getOrderDetail(@s_2("order_id") orderId: String): BaseModel<DeliveryOrderDetailModel>

    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @o_2("o2oms/delivery/v1/order/print")
    suspend fun printOrder(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    // 获取未关闭订单列表
    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @o_2("o2oms/delivery/v1/order/unclosed/list")
    suspend fun getUnclosedOrders(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<DeliveryListModel>

    // 获取未关闭订单数量
    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @o_2("o2oms/delivery/v1/order/unclosed/count")
    suspend fun getUnclosedOrderCount(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<OrderQuantityModel>

    // 查询grabfood order ids
    @k_2(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * shop_id fills the path, while third_party_store_id goes through a separate binding and never
     * appears in the path.
     */
    @f_2("o2oms/delivery/v1/veltalia/order/update_list/query/{shop_id}")
    suspend fun queryVeltaLiaOrderIds(
        @s_2("shop_id") shopId: String,
        @t_2("third_party_store_id") third_party_store_id: String
    ): BaseModel<OrderIdListModel>

    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @o_2("calrilio/delivery/v1/third_party_merchant/shop_info/upload")
    suspend fun uploadThirdPartyShopInfo(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    /**
     * Next Step接口
     */
    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @o_2("calrilio/delivery/b/v1/order/next_step")
    suspend fun submitNextStep(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any>

    /**
     * 获取COD订单不支持退款渠道
     */
    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @f_2("/calrilio/delivery/b/v1/order/refund/cod/not_allowed_channel/list")
    suspend fun getRefundNotAllowedChannels(
        @t_2("shop_id") shopId: String,
    ): BaseModel<RefundNotAllowChannelModel>

    /**
     * 获取订单退款支持渠道
     */
    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @f_2("calrilio/delivery/b/v1/order/refund/allow_channel/list")
    suspend fun getRefundAllowedChannels(
        @t_2("shop_id") shopId: String,
    ): BaseModel<RefundAllowChannelModel>

    @k_2(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @o_2("calrilio/delivery/b/v1/order/refund")
    suspend fun refundOrder(@a_2 params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any>
}
