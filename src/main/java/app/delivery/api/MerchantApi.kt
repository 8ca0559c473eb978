package app.delivery.api

import app.utils.DateTimeUtils
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import vo.a_2
import vo.b
import vo.f_2
import vo.k_2
import vo.o_2
import vo.p_2
import vo.s_2
import vo.t_2

/**
 * Every method is suspend, so callers need a coroutine. Several endpoints return the raw body as a
 * String, which leaves parsing to the caller. The timestamp default in getPrepareAndReadyList is
 * evaluated on each call, so every request gets a fresh value.
 */
interface MerchantApi {

    /**
     * 登录接口
     */
    @o_2("mex-app/troy/user-profile/v1/login")
    @k_2("grab_food_header_type:grab_food_header_type_login")
    suspend fun login(@a_2 params:Map<String,Any>): LoginModel

    /**
     * 登出接口
     */
    @b("https://api.grabpay.com/mex-app/troy/v1/logout/")
    suspend fun logout():LoginModel

    @f_2("food/merchant/v2/merchants")
    suspend fun getShopInfo(): ShopInfoModel

    /**
     * Returns the raw response text rather than a model.
     */
    @f_2("food/merchant/v1/scheduled-orders")
    suspend fun getScheduledOrders(): String

    /**
     *获取门店开关状态接口
     */
    @f_2("food/merchant/v3/open-status")
    @k_2("grab_food_business_type:grab_food_business_type_shop")
    suspend fun getOpenStatus():ShopStatusModel

    /**
     *切换门店开关状态接口
     */
    @p_2("food/merchant/v1/merchant/status")
    suspend fun updateShopStatus(@a_2 params:Map<String,Any>):ShopNormalToPauseModel

    /**
     * 获取正在制作和已准备好的所有订单
     */
    @f_2("food/merchant/v3/orders-pagination")
    suspend fun getPrepareAndReadyList(
        @t_2("pageIndex") pageIndex:Int=0,
        @t_2("pageSize") pageSize:Int = 20,
        @t_2("autoAcceptGroup") autoAcceptGroup:String = "1",
        @t_2("pageType") pageType:String = "Preparing",
        @t_2("timestamp") timestamp:String = DateTimeUtils.formatTimestamp()
    ):String

    /**
     * 切换门店暂停状态接口
     */
    @p_2("food/merchant/v1/merchant-pause/status")
    suspend fun updatePauseStatus(@a_2 params:Map<String,Any>): Any

    /**
     * 标记订单
     */
    @o_2("food/merchant/orders/mark")
    suspend fun markOrders(@a_2 params:Map<String,Any>): to.s_2<Unit>

    /**
     * 获取每日报表
     */
    @f_2("food/merchant/v1/reports/daily-pagination")
    suspend fun getDailyReports(
        @t_2("pageIndex") pageIndex:Int,
        @t_2("pageSize") pageSize:Int,
        @t_2("startTime") startTime:String,
    ):String

    /**
     * 获取详情
     */
    @f_2("food/merchant/v3/orders/{orderId}")
    suspend fun getOrderDetail(@s_2("orderId") orderId:String):String

    /**
     * 取消订单
     */
    @p_2("food/merchant/v1/cancel-order/{orderId}")
    suspend fun cancelOrder(@s_2("orderId") orderId:String, @a_2 params:Map<String,Any>):to.s_2<Unit>

    /**
     * 获取取消订单原因
     */
    @f_2("food/merchant/v1/order-unchangeable-reasons")
    suspend fun getCancelReasons(@t_2("locale") locale:String,
                                 @t_2("orderID") orderID:String):CancelReasonsModel
}
