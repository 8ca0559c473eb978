/*
 * Declares the Retrofit service for order calls. Each suspend method maps to one HTTP request: its
 * annotations set the verb, path and static headers, and the response is parsed into a BaseModel
 * wrapper around the named model. Write and query calls send a Map<String, Any> as the request
 * body. Most detail lookups use GET, with the id in the path and shop_id added as a query
 * parameter. @JvmSuppressWildcards keeps Kotlin from putting wildcard types such as Map<String, ?
 * extends Object> into the Java signatures, which Retrofit rejects for parameter types. Being
 * suspend functions, the methods must run inside a coroutine, and Retrofit throws HttpException
 * for a non-2xx response rather than returning a BaseModel.
 */
package app.evlatra

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.order.model.NewOnlineOrderListModel
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.OnlineOrderListModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderModel
import com.fensaren.data.order.model.OrderStatusOperationModel
import com.fensaren.data.order.model.OrderLogModel
import com.fensaren.data.order.model.OrderTypeConvertModel
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.module_order.common.request.model.OrderCalculateModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every o2oms path in this interface carries secret:merchant, and every calrilio path carries
 * secret:delivery. All of them use the same url_key. A new endpoint that copies a neighbour's
 * annotations takes on that neighbour's header pair.
 */
@JvmSuppressWildcards
interface OrderApi {

    /**
     * Both the parent and the sub order query take a body map and parse into OrderModel, so either
     * result is read through the same model type.
     */
    @POST("o2oms/dishes_order/b/v2/parent_order/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryParentOrders(@Body params: Map<String, Any>): BaseModel<OrderModel>

    /**
     * The body map's values are typed Any, so a caller cannot put null into it; a field without a
     * value has to be left out of the map.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun querySubOrders(@Body params: Map<String, Any>): BaseModel<OrderModel>

    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderDetail(@Path("order_id") orderId: String): BaseModel<OnlineOrderDetailModel>

    /**
     * Its result type, OnlineOrderListModel, differs from the NewOnlineOrderListModel that
     * getDeliveryOrderHistory returns, so switching between the two calls also changes the model
     * callers read.
     */
    @POST("o2oms/delivery/v1/order/history/list")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderHistory(@Body params: Map<String, Any>): BaseModel<OnlineOrderListModel>

    /**
     * Returns the same SubOrderQuantityModel as getSubOrderQuantity, which uses the o2oms-gateway
     * path, so callers read the counts the same way from either call.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/count")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun countMerchantSubOrders(@Body params: Map<String, Any>): BaseModel<SubOrderQuantityModel>

    @POST("o2oms/o2oms-gateway/dishesOrder/v1/count")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getSubOrderQuantity(@Body params: Map<String, Any>): BaseModel<SubOrderQuantityModel>

    /**
     * The Any payload gives callers no typed result, so only the BaseModel wrapper holds anything
     * they can read without a cast.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/cancel")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun cancelMerchantSubOrder(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("o2oms/dishes_order/b/v2/sub_order/confirm")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun confirmSubOrder(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The body map's keys are not checked at compile time, so the caller must supply the keys each
     * single or batch path expects.
     */
    @POST("o2oms/dishes_order/b/v2/sub_order/batch_confirm")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchConfirmSubOrders(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("o2oms/dishes_order/b/v2/sub_order/batch_cancel")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun batchCancelSubOrders(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("o2oms/dishes_order/b/v2/sub_order/mark_abnormal")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderAbnormal(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("o2oms/dishes_order/b/v2/sub_order/mark_normal")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun markSubOrderNormal(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * Reuses OrderModel, the result type of the o2oms parent and sub order queries, even though
     * the path is a v3 calrilio one.
     */
    @POST("calrilio/order/b/v3/order/history/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderHistoryList(@Body params: Map<String, Any>): BaseModel<OrderModel>

    @POST("calrilio/order/b/v4/order/processing/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getProcessingOrderList(@Body params: Map<String, Any>): BaseModel<OngoingOrderModel>

    /**
     * The count has its own request and model, so reading it does not require fetching the
     * processing list.
     */
    @POST("calrilio/order/b/v4/order/processing/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getProcessingOrderCount(@Body params: Map<String, Any>): BaseModel<OngoingOrderCountModel>

    /**
     * This v3 count and the v4 unsettled transaction count both parse into UnclosedCountModel.
     */
    @POST("calrilio/order/b/v3/checkout_record/un_enter_tips/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getUnEnterTipsCount(@Body params: Map<String, Any>): BaseModel<UnclosedCountModel>

    @POST("calrilio/order/b/v4/checkout_record/un_settled_transaction/count")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getUnsettledTransactionCount(@Body params: Map<String, Any>): BaseModel<UnclosedCountModel>

    /**
     * need_quantity is sent as the literal text true or false, so shopId S9 with needQuantity true
     * requests check_unclosed_orders/S9?need_quantity=true.
     */
    @GET("calrilio/order/b/v3/order/check_unclosed_orders/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun checkUnclosedOrders(
        @Path("shop_id") shopId: String,
        @Query("need_quantity") needQuantity: Boolean
    ): BaseModel<UnclosedOrdersModel>

    /**
     * The order id goes in the path and shop_id in the query, so orderId A1 with shopId S9
     * requests checkout_order/detail/A1?shop_id=S9.
     */
    @GET("calrilio/order/b/v3/checkout_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCheckoutOrderDetail(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<CheckoutOrderDetailModel>

    /**
     * Uses the same path as getPosOrderDetail. Only the placeholder name and the parsed model
     * differ: PhoneParentOrderDetailModel here, OrderDetailModel there.
     */
    @GET("calrilio/order/b/v3/order/pos/detail/{dishes_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosParentOrderDetail(@Path("dishes_order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<PhoneParentOrderDetailModel>

    /**
     * Unlike the cancels that return Any, this one parses an OrderCancelResultModel.
     */
    @POST("calrilio/order/b/v3/order/cancel")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelOrder(@Body params: Map<String, Any>): BaseModel<OrderCancelResultModel>

    /**
     * The leading slash makes Retrofit resolve the path against the host root instead of appending
     * it to the base URL's path, so it reaches the same endpoint as updatePosDishesItems only when
     * the base URL has no path of its own.
     */
    @POST("/calrilio/order/b/v3/pos/dishes/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePosDishes(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * Adding dishes and creating a POS order both parse into OrderCreateResultModel, so one result
     * handler can serve both.
     */
    @POST("calrilio/order/b/v3/pos/add_dishes")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun addDishesToPosOrder(@Body params: Map<String, Any>): BaseModel<OrderCreateResultModel>

    @POST("calrilio/order/b/v3/pos/create")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun createPosOrder(@Body params: Map<String, Any>): BaseModel<OrderCreateResultModel>

    @POST("calrilio/order/b/v3/order/pay_channel/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePayChannel(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/order/b/v3/checkout_record/change_method/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateCheckoutMethod(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/order/b/v3/order/assign_to_employee")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun assignOrderToEmployee(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/order/b/v3/order/update_number_of_diners")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateNumberOfDiners(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/delivery/b/v1/order/history/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDeliveryOrderHistory(@Body params: Map<String, Any>): BaseModel<NewOnlineOrderListModel>

    /** Cancel delivery order — POST calrilio/delivery/b/v1/order/cancel */
    @POST("calrilio/delivery/b/v1/order/cancel")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelDeliveryOrder(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * Uses the same GET path as getSubOrderDetail. The response is parsed into
     * PhoneSubOrderDetailModel here and SubOrderModel there, so a change to that payload touches
     * both models.
     */
    @GET("calrilio/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPhoneSubOrderDetail(@Path("sub_order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<PhoneSubOrderDetailModel>

    /**
     * The bills arrive wrapped twice, as a BaseListModel of OrderBillModel inside BaseModel, so
     * callers unwrap both layers.
     */
    @GET("calrilio/order/b/v1/bill/list/by_order/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderBills(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<BaseListModel<OrderBillModel>>

    /**
     * The v4 detail parses into OrderDetailV4, while the v3 table and POS detail calls parse into
     * OrderDetailModel.
     */
    @GET("calrilio/order/b/v4/order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderDetailV4(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailV4>

    @GET("calrilio/order/b/v3/order/table_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTableOrderDetail(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailModel>

    @POST("calrilio/order/b/v3/order/dishes/transfer_to_other_table")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun transferDishesToOtherTable(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/order/b/v3/order/dishes/batch_move")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun batchMoveDishes(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * This v2 bill refund parses a BillRefundResultModel, whereas refundOrder returns an untyped
     * payload.
     */
    @POST("calrilio/order/b/v2/bill/refund")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundBill(@Body params: Map<String, Any>): BaseModel<BillRefundResultModel>

    /**
     * This path also starts with a slash, unlike the other calrilio paths here.
     */
    @POST("/calrilio/order/b/v1/refund_order")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundOrder(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * Has the server print an order's kitchen receipt on the shop's cloud printers.
     */
    @POST("o2oms/dishes_order/v2/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printKitchenReceipt(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The order urge and the delivery urge differ only in the calrilio/order versus
     * calrilio/delivery path segment.
     */
    @POST("calrilio/order/b/v3/order/urge")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeOrder(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/delivery/b/v1/order/urge")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeDeliveryOrder(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The path ends in a slash and both ids travel as query parameters, so order A1 in shop S9
     * requests open_price/list/?order_id=A1&shop_id=S9.
     */
    @GET("calrilio/order/b/v3/order/open_price/list/")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOpenPriceList(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<BaseListModel<OpenPriceListModel>>

    @GET("calrilio/order/b/v3/sub_order/detail/{sub_order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSubOrderDetail(@Path("sub_order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<SubOrderModel>

    @GET("calrilio/order/b/v3/order/pos/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPosOrderDetail(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailModel>

    /**
     * Its result model comes from the module_order request package rather than from
     * data.order.model like the other models here.
     */
    @POST("calrilio/order/b/v3/calculate")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun calculateOrder(@Body params: Map<String, Any>): BaseModel<OrderCalculateModel>

    /**
     * Shares its text with updatePosDishes apart from the leading slash, and it resolves relative
     * to the base URL's path.
     */
    @POST("calrilio/order/b/v3/pos/dishes/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePosDishesItems(@Body params: Map<String, Any>): BaseModel<Any>

    // ---- The order detail's operations: the status-flow step, courier assignment, the order
    // type change, a single dish's cancel, finishing the order and placing a delivery order.

    @POST("calrilio/order/b/v4/order/status/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateOrderStatus(@Body params: Map<String, Any>): BaseModel<OrderStatusOperationModel>

    /**
     * Returns an untyped payload, while the status update above parses an
     * OrderStatusOperationModel.
     */
    @POST("calrilio/order/b/v4/order/courier/assign")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun assignCourier(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The only call here that returns an OrderTypeConvertModel.
     */
    @POST("calrilio/order/b/v3/order/type/change")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun changeOrderType(@Body params: Map<String, Any>): BaseModel<OrderTypeConvertModel>

    @POST("calrilio/order/b/v3/order/dishes/cancel")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelOrderDishes(@Body params: Map<String, Any>): BaseModel<Any>

    @POST("calrilio/order/b/v3/order/finish")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun finishOrder(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The operation log is fetched by POST with a body map rather than by GET, and its entries
     * come as a BaseListModel inside BaseModel.
     */
    @POST("calrilio/order/b/v3/order/operation_log/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderLogs(@Body params: Map<String, Any>): BaseModel<BaseListModel<OrderLogModel>>

    /**
     * Placing a delivery order uses a v4 path, like the status update and courier assignment,
     * while the type change, dish cancel and finish calls use v3 paths.
     */
    @POST("calrilio/order/b/v4/order/delivery/place")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun placeDeliveryOrder(@Body params: Map<String, Any>): BaseModel<Any>
}
