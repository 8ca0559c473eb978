/*
 * Wraps the order endpoints of OrderApi, plus the bar tab order endpoint of BarTabApi, as suspend
 * calls and paged lists for the order screens. Each suspend method builds a request map, runs the
 * API call on the IO dispatcher with withContext, and turns the response code into a Kotlin
 * Result: code 0 is success, and selected codes become typed exceptions such as
 * OrderStatusAbnormalException or OrderDishesOutOfStockException. The list methods hand their
 * query map to a paging source inside a Pager and return its PagingData flow. The two API clients
 * are the only state, so calls can be made in any order and each one hits the server afresh.
 */
package com.fensaren.data.order.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.BarTabApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.order.data_source.HistoryOrderListPagingSource
import com.fensaren.data.order.data_source.OngoingOrderListPagingSource
import com.fensaren.data.order.data_source.OnlineOrderListPagingSource
import com.fensaren.data.order.data_source.ParentOrderListPagingSource
import com.fensaren.data.order.data_source.SubOrderListPagingSource
import com.fensaren.data.order.exception.AAOrderNotSupportCancel
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.RefundBackInfoException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_data.R
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import app.evlatra.OrderApi

/**
 * Holds only the two API clients, both internal so the request helpers that extend this class can
 * reach them. Nothing is cached between calls.
 */
class OrderRepository(internal val orderApi: OrderApi, internal val barTabApi: BarTabApi) {
    /**
     * The order API, for the request helpers that extend this repository.
     */
    fun getOrderApi(): OrderApi = orderApi



    /**
     * 线上订单催单
     */
    suspend fun orderUrgeOnline(shopId: String, orderId: String): Result<Unit?> {
        // withContext(Dispatchers.IO) moves the blocking network call off the caller's dispatcher,
        // so a coroutine on the main thread can await it directly. Every suspend method here
        // follows the same pattern.
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "shop_id" to shopId, "order_id" to orderId
            )
            orderApi.urgeDeliveryOrder(params)
        }
        // Only code 0 counts as success, and the response body is dropped, so success carries
        // null. Any other code becomes a CommonApiException with no message, so the caller cannot
        // tell one server error from another.
        return if (resp.code == 0) Result.success(null)
        else Result.failure(CommonApiException())
    }

    /**
     * Has the server print the order's kitchen receipt ([orderType]: "in_store" or "online").
     * Only code 0 succeeds; the caller retries a failure.
     */
    suspend fun printOrder(shopId: String, orderId: String, orderType: String): Result<Any?> {
        val resp = withContext(Dispatchers.IO) {
            // The map is typed <String, Any> explicitly to match the parameter type that
            // printKitchenReceipt takes.
            val params = hashMapOf<String, Any>(
                "shop_id" to shopId, "order_id" to orderId, "order_type" to orderType
            )
            orderApi.printKitchenReceipt(params)
        }
        // Unlike the urge calls, success passes resp.data through unchanged, and that value may be
        // null.
        return if (resp.code == 0) Result.success(resp.data)
        else Result.failure(CommonApiException())
    }

    /**
     * 催单
     */
    suspend fun orderUrge(shopId: String, orderId: String): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "shop_id" to shopId, "order_id" to orderId
            )
            orderApi.urgeOrder(params)
        }
        return if (resp.code == 0) Result.success(null)
        else Result.failure(CommonApiException())
    }

    /**
     * 拒单
     */
    suspend fun subOrderCancel(subOrderId: String): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf("sub_order_id" to subOrderId)
            orderApi.cancelMerchantSubOrder(params)
        }
        // Code 12009 is split out as OrderStatusAbnormalException, so the caller can react to the
        // order having changed state, for example by reloading it. Every other non-zero code
        // becomes a generic failure.
        return when (resp.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 全部拒绝
     */
    suspend fun subOrderCancelAll(
        shopId: String, orderId: String, subOrderList: List<String>
    ): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            // The ids in subOrderList go to the server as a single list. The batch endpoint gives
            // back one code for the whole request, so a partial failure cannot be seen here.
            val params = hashMapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "sub_order_list" to subOrderList,
            )
            orderApi.batchCancelSubOrders(params)
        }
        return if (resp.code == 0) Result.success(null)
        else Result.failure(CommonApiException())
    }

    /**
     * 接受
     */
    suspend fun subOrderConfirm(shopId: String, subOrderId: String): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "shop_id" to shopId,
                "sub_order_id" to subOrderId,
            )
            orderApi.confirmSubOrder(params)
        }
        // Same mapping as subOrderCancel: 0 is success, 12009 is OrderStatusAbnormalException, and
        // anything else is CommonApiException.
        return when (resp.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 全部接受
     */
    suspend fun subOrderConfirmAll(
        shopId: String, orderId: String, subOrderList: List<String>
    ): Result<Unit?> {
        // Sends the same payload shape as subOrderCancelAll, but to the batch confirm endpoint.
        // Only code 0 succeeds.
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "sub_order_list" to subOrderList,
            )
            orderApi.batchConfirmSubOrders(params)
        }
        return if (resp.code == 0) Result.success(null)
        else Result.failure(CommonApiException())
    }


    /**
     * 标记子订单异常
     */
    suspend fun subOrderMarkAbnormal(subOrderId: String): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "sub_order_id" to subOrderId,
            )
            orderApi.markSubOrderAbnormal(params)
        }
        // Marking a sub-order abnormal uses the same three-way code mapping as confirm and cancel.
        return when (resp.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 标记子订单正常
     */
    suspend fun subOrderMarkNormal(subOrderId: String): Result<Unit?> {
        val resp = withContext(Dispatchers.IO) {
            val params = hashMapOf(
                "sub_order_id" to subOrderId,
            )
            orderApi.markSubOrderNormal(params)
        }

        // The reverse of subOrderMarkAbnormal, with identical code handling.
        return when (resp.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 桌台订单追单
     */
    suspend fun tableOrderAddDishes(
        shopId: String,
        orderId: String,
        orderType: String,
        remark: String,
        items: List<OrderCreateDishModel>,
        numberOfDiners: Int?,
    ): Result<OrderCreateResultModel> {
        // remark and the dish list are always sent, even when remark is empty. The channel is
        // fixed to "pos" for every dish addition from this device.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "order_type" to orderType,
            "remark" to remark,
            "dishes_items" to items,
            "channel" to "pos",
        )
        // The map holds non-null values only, so number_of_diners is added only when a value was
        // given, and left out otherwise.
        if (numberOfDiners != null) {
            params["number_of_diners"] = numberOfDiners
        }
        // 标识新版
        params["is_gratuity_version"] = true

        // The request map is built on the caller's dispatcher, and only the network call itself
        // runs on IO.
        val resp = withContext(Dispatchers.IO) {
            orderApi.addDishesToPosOrder(params)
        }

        // Success needs code 0 and a non-null body; code 0 with an empty body falls through to
        // OrderCreateFailedException. Codes 30017 and 12015 become their typed exceptions only
        // when the body lists failed_dishes_items. For example, code 30017 with a body but no
        // failed_dishes_items ends in OrderCreateFailedException, not the out-of-stock error.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else if (resp.code == 30017 && resp.data?.failed_dishes_items != null) {
            //库存不足
            Result.failure(OrderDishesOutOfStockException(resp.data!!.failed_dishes_items!!))
        } else if (resp.code == 12015 && resp.data?.failed_dishes_items != null) {
            // 部分菜品失效
            Result.failure(OrderDishesInvalidException(resp.data!!.failed_dishes_items!!))
        } else {
            Result.failure(OrderCreateFailedException())
        }
    }

    /**
     * Changes the diner count of an existing order. All three values are required and always sent.
     */
    suspend fun updateNumberOfDiners(
        orderId: String,
        shopId: String,
        numberOfDiners: Int,
    ): Result<Any> {
        val hashMap = mutableMapOf<String, Any>(
            "order_id" to orderId,
            "shop_id" to shopId,
            "number_of_diners" to numberOfDiners
        )
        val resp = withContext(Dispatchers.IO) {
            orderApi.updateNumberOfDiners(hashMap)
        }
        // The success value is the response code itself, which is always 0 on this path.
        return if (resp.code == 0)  Result.success(resp.code)
        else  Result.failure(CommonApiException())
    }

    /**
     * 更新称重变更的价格
     */
    suspend fun updateOpenPrice(
        shopId: String,
        orderId: String,
        dishesItemId: String,
        openPrice: Long?,
        weight: Double?,
    ): Result<Boolean> {
        // Only the shop, order and dish item ids are required; price and weight are added below
        // when given.
        val hashMap = mutableMapOf<String, Any>(
            "shop_id" to shopId, "order_id" to orderId, "dishes_item_id" to dishesItemId
        )
        // A null openPrice leaves the key out, so a call can send only the weight, only the price,
        // both, or neither.
        openPrice?.let {
            hashMap["open_price"] = it
        }
        weight?.let {
            hashMap["weight"] = it
        }

        val resp = withContext(Dispatchers.IO) {
            orderApi.updatePosDishesItems(hashMap)
        }

        // Only code 0 succeeds, and success is always true, so the Boolean carries no other
        // information.
        return if (resp.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 指定接单人
     */
    suspend fun assignToEmployee(
        employeeId: String, orderId: String, shopId: String
    ): Result<Any> {
        // The employee, order and shop ids are always sent together.
        val hashMap = mutableMapOf<String, Any>(
            "employee_id" to employeeId, "order_id" to orderId, "shop_id" to shopId
        )
        val resp = withContext(Dispatchers.IO) {
            orderApi.assignOrderToEmployee(hashMap)
        }

        // Code 2006 becomes AssignToEmployeePermissionException so the caller can show a
        // permission message instead of a generic error. Success carries the code, 0.
        return when (resp.code) {
            0 -> {
                Result.success(resp.code)
            }

            2006 -> {
                Result.failure(AssignToEmployeePermissionException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * 获取订单账单记录
     */
    suspend fun getBillListByOrderId(orderId: String, shopId: String): Result<BaseListModel<OrderBillModel>> {
        // The order id comes before the shop id in this API call, which is the reverse of this
        // method's own parameter order here and in several other getters.
        val resp = withContext(Dispatchers.IO) {
            orderApi.getOrderBills(orderId, shopId)
        }
        // A body is required: code 0 with null data is still a failure.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }

    }

    /**
     * 检查未结账的订单数量
     */
    suspend fun getCheckUnclosedOrdersCount(shopId: String): Result<Int> {
        val resp = withContext(Dispatchers.IO) {
            // The shop id and a fixed true are passed straight through to checkUnclosedOrders.
            orderApi.checkUnclosedOrders(shopId, true)
        }
        // A non-zero code is a failure. With code 0, a missing count yields 0.
        val count = if (resp.code == 0) {
            resp.data?.unclosed_orders_count ?: 0
        } else {
            // The return inside the if expression leaves the function at once, so count is only
            // ever assigned on the code 0 path.
            return Result.failure(CommonApiException())
        }
        return Result.success(count)
    }

    /**
     * 获取 结账用的 订单详情
     */
    suspend fun getCheckoutOrderDetail(orderId: String, shopId: String): Result<CheckoutOrderDetailModel> {
        val resp = withContext(Dispatchers.IO) {
            // Fetches the detail used for checkout, a different model from the order detail
            // getters further down.
            orderApi.getCheckoutOrderDetail(orderId, shopId)
        }
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 历史订单列表
     */
    fun getHistoryOrderList(queryParams: Map<String, Any?>): Flow<PagingData<OrderItemModel>> = Pager(
            config = PagingConfig(pageSize = 20), pagingSourceFactory = {
                HistoryOrderListPagingSource(orderApi, queryParams, 20)
            }, initialKey = null
        ).flow


    /**
     * 获取子订单详情
     */
    suspend fun getNewSubOrderDetail(orderId: String, shopId: String): Result<SubOrderModel> {
        val resp = withContext(Dispatchers.IO) {
            // The value passed as orderId goes to the sub-order detail endpoint as the first
            // argument.
            orderApi.getSubOrderDetail(orderId, shopId)
        }
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            // As with the other getters, code 0 without a body is reported as a failure.
            return  Result.failure(CommonApiException())
        }
    }

    /**
     * 进行中订单列表
     */
    fun getOngoingOrderList(queryParams: Map<String, Any?>): Flow<PagingData<OngoingOrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 30), pagingSourceFactory = {
            OngoingOrderListPagingSource(orderApi, queryParams, 30)
        }, initialKey = null
    ).flow

    /**
     * 线上订单列表
     */
    fun getOnlineOrderList(queryParams: Map<String, Any?>): Flow<PagingData<NewOnlineOrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 20), pagingSourceFactory = {
            OnlineOrderListPagingSource(orderApi, queryParams, 20)
        }, initialKey = null
    ).flow

    /**
     * 获取称重变更的记录
     */
    suspend fun getOpenPriceList(
        shopId: String,
        orderId: String,
    ): Result<BaseListModel<OpenPriceListModel>> {
        val resp = withContext(Dispatchers.IO) {
            // Returns the list of recorded open-price or weight changes for one order. A missing
            // body counts as failure.
            orderApi.getOpenPriceList(orderId, shopId)
        }

        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取订单详情
     */
    suspend fun getOrderDetailByOrderIdV4(orderId: String, shopId: String): Result<OrderDetailV4> {
        val resp = withContext(Dispatchers.IO) {
            // Uses the V4 detail endpoint and its own model, OrderDetailV4, unlike
            // getParentOrderDetail, which returns OrderDetailModel.
            orderApi.getOrderDetailV4(orderId, shopId)
        }
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取进行中订单数量
     */
    suspend fun getOrderProcessingCount(shopId: String): Result<OngoingOrderCountModel> {
        val resp = withContext(Dispatchers.IO) {
            // Here the request map is built inside the IO block; that placement does not change
            // what is sent.
            val hashMap = mutableMapOf<String, Any>(
                "shop_id" to shopId,
            )

            orderApi.getProcessingOrderCount(hashMap)
        }
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取父订单详情
     */
    suspend fun getParentOrderDetail(orderId: String, shopId: String, isTableOrder: Boolean): Result<OrderDetailModel> {
        val resp = withContext(Dispatchers.IO) {
            // isTableOrder picks the table detail endpoint or the POS detail endpoint. Both
            // responses are handled the same way and give an OrderDetailModel.
            if (isTableOrder) {
                orderApi.getTableOrderDetail(orderId, shopId)
            } else {
                orderApi.getPosOrderDetail(orderId, shopId)
            }
        }

        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 父订单列表
     */
    fun getParentOrderList(queryParams: Map<String, Any?>): Flow<PagingData<OrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = {
            ParentOrderListPagingSource(orderApi, queryParams, 20)
        },
        initialKey = null
    ).flow

    /**
     * 子订单列表
     */
    fun getSubOrderList(queryParams: Map<String, Any?>): Flow<PagingData<OrderItemModel>> = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = {
            SubOrderListPagingSource(orderApi, queryParams, 20)
        },
        initialKey = null
    ).flow

    /**
     * 获取待录入小费的订单数量
     */
    suspend fun getUnEnterTipsCount(shopId: String, startTime: Long, endTime: Long): Result<Int> {
        val resp = withContext(Dispatchers.IO) {
            // The start and end times go to the server as decimal strings, for example 1000L is
            // sent as "1000", because the map values here are strings.
            orderApi.getUnEnterTipsCount(mapOf(
                "shop_id" to shopId,
                "start_time" to startTime.toString(),
                "end_time" to endTime.toString()
            ))
        }
        // Any non-zero code is folded into a count of 0 and still returned as success. This method
        // never returns a failure, so a zero count may also mean the request failed.
        val count = if (resp.code == 0) {
            resp.data?.count ?: 0
        } else 0
        return Result.success(count)
    }

    /**
     * 获取待结算金额相关的数量
     */
    suspend fun getUnSettledTransactionCount(shopId: String, startTime: Long, endTime: Long): Result<Int> {
        val resp = withContext(Dispatchers.IO) {
            orderApi.getUnsettledTransactionCount(mapOf(
                "shop_id" to shopId,
                "start_time" to startTime.toString(),
                "end_time" to endTime.toString()
            ))
        }
        // Same handling as getUnEnterTipsCount: failure and an empty body both give a successful
        // 0.
        val count = if (resp.code == 0) {
            resp.data?.count ?: 0
        } else 0
        return Result.success(count)
    }

    /**
     * 获取待确认的子订单数量
     */
    suspend fun getUnconfirmedSubOrderQuantity(shopId: String): Result<Int> {
        val resp = withContext(Dispatchers.IO) {
            // The status filter is fixed to "UNCONFIRMED", so this count covers only sub-orders
            // still waiting to be accepted.
            val params = hashMapOf<String, Any>(
                "shop_id" to shopId, "status" to "UNCONFIRMED"
            )
            orderApi.countMerchantSubOrders(params)
        }
        // Unlike the tips and settlement counts, a non-zero code is reported as a failure here.
        // Code 0 with no total gives 0.
        return if (resp.code == 0) {
            val total = resp.data?.total ?: 0
            Result.success(total)
        } else Result.failure(CommonApiException())
    }

    /**
     * 订单账单退款
     */
    suspend fun orderBillRefund(
        shopId: String,
        orderId: String,
        billId: String,
        refundType: String,
        deviceType: String,
        isReturnInventory: Boolean?,
        refundDishesItems: List<Map<String, Any?>>?,
        refundReason: String,
        refundReasonOther: String,
        refundTransactionList: List<Map<String, Any?>>?,
        pinCode: String,
    ): Result<BillRefundResultModel?> {
        // These five keys are always sent; every optional field below is added only when it holds
        // something.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "bill_id" to billId,
            "refund_type" to refundType,
            "device_type" to deviceType,
        )
        // Null inventory flags and dish lists that are null or empty are left out. For example,
        // emptyList() for refundDishesItems sends no refund_dishes_items key at all.
        isReturnInventory?.let { params["is_return_inventory"] = it }
        refundDishesItems?.takeIf { it.isNotEmpty() }?.let { params["refund_dishes_items"] = it }
        // Blank reason strings are left out rather than sent as "".
        if (refundReason.isNotBlank()) {
            params["refund_reason"] = refundReason
        }
        if (refundReasonOther.isNotBlank()) {
            params["refund_reason_other"] = refundReasonOther
        }
        // The transaction list follows the same rule as the dish list: null or empty means no key.
        refundTransactionList?.takeIf { it.isNotEmpty() }?.let {
            params["refund_transaction_list"] = it
        }
        // The pin code is sent as granter_pin_code only when it is not blank.
        if (pinCode.isNotBlank()) {
            params["granter_pin_code"] = pinCode
        }

        val resp = withContext(Dispatchers.IO) {
            orderApi.refundBill(params)
        }
        // Code 12039 passes the response body into RefundBackInfoException so the caller can read
        // it. 28008 becomes ShiftIsNotOpenException, 29002 uses the local permission string, and
        // any other code carries the server's msg.
        return when (resp.code) {
            0 -> Result.success(null)
            12039 -> Result.failure(RefundBackInfoException(
                resp.data
            ))
            28008 -> Result.failure(ShiftIsNotOpenException())
            29002 -> Result.failure(
                CommonApiException(
                    StringUtils.getString(R.string.prmission_insufficient_tips)
                )
            )
            else -> Result.failure(CommonApiException(resp.msg))
        }
    }

    /**
     * 订单取消
     */
    suspend fun orderCancel(
        shopId: String,
        orderId: String,
        reasonEnum: String,
        reasonMessage: String,
        pinCode: String,
    ): Result<OrderCancelResultModel?> {
        // All five keys are sent every time, including a blank pin code and an empty reason
        // message, unlike orderBillRefund, which leaves blank values out.
        val resp = withContext(Dispatchers.IO) {
            orderApi.cancelOrder(
                mapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId,
                    "reason_enum" to reasonEnum,
                    "reason_message" to reasonMessage,
                    "granter_pin_code" to pinCode,
                )
            )
        }
        return when (resp.code) {
            // Success passes resp.data through unchanged, which may be null, hence the nullable
            // result type.
            0 -> Result.success(resp.data)
            // AA订单
            12020 -> Result.failure(AAOrderNotSupportCancel())
            // 进行中的混合支付订单
            12037 -> Result.failure(
                OngoingMixPaidOrderNotSupportCancelException()
            )

            // As in the refund calls, code 29002 shows the local permission-insufficient string
            // instead of the server message.
            29002 -> Result.failure(
                CommonApiException(
                    StringUtils.getString(R.string.prmission_insufficient_tips)
                )
            )

            else -> Result.failure(CommonApiException(resp.msg))
        }
    }

    /**
     * 支付渠道变更更新
     */
    suspend fun orderChangeChannelUpdate(
        checkoutRecordId: String,
        newPayChannel: String,
        originPayChannel: String,
        shopId: String,
    ): Result<Any> {
        val resp = withContext(Dispatchers.IO) {
            // The "method" key sits inside the payload next to the business fields, and
            // updateCheckoutMethod sends it along with them.
            val hashMap = hashMapOf<String, Any>()
            hashMap["method"] = "order.checkout.channel.update"
            hashMap["shop_id"] = shopId
            hashMap["checkout_record_id"] = checkoutRecordId
            hashMap["new_pay_channel"] = newPayChannel
            hashMap["origin_pay_channel"] = originPayChannel
            orderApi.updateCheckoutMethod(hashMap)
        }
        return if (resp.code == 0) {
            Result.success(resp.code)
        } else {
            // The failure message joins the server's msg and reason with a space, so both reach
            // the user.
            Result.failure(CommonApiException("${resp.msg} ${resp.reason}"))
        }
    }

    /**
     * pos创建订单
     */
    suspend fun orderCreate(
        shopId: String,
        items: List<OrderCreateDishModel>,
        orderType: String,
        tableId: String,
        thirdDeliveryPlatform: String,
        isDeliveryPlatformCustomized: Boolean?,
        remark: String?,
        pickMealNumber: String,
        numberOfDiners: Int?,
        consigneeInfo: CustomerConsigneeInfoModel?,
        barTabId: String?,
        fareVersion: String?,
        isGiftCard: Boolean = false,
        subType: String? = null,
    ): Result<OrderCreateResultModel> {
        // An orderType of "bar_tab" is sent as type "in-store", and every other value is sent
        // unchanged. For example, "takeaway" goes as "takeaway", while "bar_tab" becomes
        // "in-store" and the bar tab link goes through bar_tab_id.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,

            // 组装 type
            "type" to if (orderType == "bar_tab") "in-store" else orderType,
            "dishes_items" to items,
            "channel" to "pos",
        )
        remark?.let { params["remark"] = it }
        // fare_version is added only when it is not blank; null and "" both leave it out.
        if (!fareVersion.isNullOrBlank()) {
            // 启用新版参数
            params["fare_version"] = fareVersion
        }
        // bar_tab_id is added only when not blank. The same test later decides which API receives
        // the request.
        if (!barTabId.isNullOrBlank()) {
            params["bar_tab_id"] = barTabId
        }
        // A gift card sale and the order's sub type (as the order detail reads them back:
        // is_gift_card, order_sub_type) go only when set.
        if (isGiftCard) {
            params["is_gift_card"] = true
        }
        if (!subType.isNullOrBlank()) {
            params["order_sub_type"] = subType
        }
        // A non-blank platform sends a nested third_party_delivery object that always holds
        // pickMealNumber as pick_up_code, even when it is blank. platform_type is "customized"
        // only when the flag is true; false or null gives "preset".
        if (thirdDeliveryPlatform.isNotBlank()) {
            params["third_party_delivery"] = hashMapOf<String, Any?>(
                "platform" to thirdDeliveryPlatform,
                "pick_up_code" to pickMealNumber,
                "platform_type" to if (isDeliveryPlatformCustomized == true) {
                    "customized"
                } else "preset"
            )
        } else {
            // With no delivery platform, a non-blank pick-up number is sent as custom_pick_up_code
            // and the table id is then dropped. The table id is sent only when the pick-up number
            // is blank, and when both are blank neither key is sent.
            if (thirdDeliveryPlatform.isBlank() && pickMealNumber.isNotBlank()) {
                params["custom_pick_up_code"] = pickMealNumber
            } else if (tableId.isNotBlank()) {
                params["table_id"] = tableId
            }
        }

        // The diner count and the consignee info are each added only when given.
        numberOfDiners?.let {
            params["number_of_diners"] = it
        }
        consigneeInfo?.let {
            params["consignee_info"] = it
        }

        // 标识新版
        params["is_gratuity_version"] = true
        val resp = withContext(Dispatchers.IO) {
            // A non-blank barTabId sends the same map to BarTabApi.createBarTabOrder; otherwise it
            // goes to OrderApi.createPosOrder. Both responses are then read the same way.
            if (barTabId.isNullOrBlank().not()) {
                // 绑定吧台的创建订单
                barTabApi.createBarTabOrder(params)
            } else {
                orderApi.createPosOrder(params)
            }
        }

        // Same result mapping as tableOrderAddDishes: success needs a body, and 30017 and 12015
        // map to the stock and invalid-dish exceptions only when failed_dishes_items is present.
        return if (resp.code == 0 && resp.data != null) {
            // 成功
            Result.success(resp.data!!)
        } else if (resp.code == 30017 && resp.data?.failed_dishes_items != null) {
            // 库存不足
            Result.failure(OrderDishesOutOfStockException(resp.data!!.failed_dishes_items!!))
        } else if (resp.code == 12015 && resp.data?.failed_dishes_items != null) {
            // 部分菜品失效
            Result.failure(OrderDishesInvalidException(resp.data!!.failed_dishes_items!!))
        } else {
            Result.failure(OrderCreateFailedException())
        }
    }

    /**
     * 订单支付渠道更新
     */
    suspend fun orderPayChannelUpdate(
        checkoutRecordId: String,
        newPayChannel: String,
        originPayChannel: String,
        shopId: String,
    ): Result<Any> {
        val resp = withContext(Dispatchers.IO) {
            // Builds the same payload as orderChangeChannelUpdate, including the same method
            // value, but sends it through updatePayChannel.
            val hashMap = hashMapOf<String, Any>()
            hashMap["method"] = "order.checkout.channel.update"
            hashMap["shop_id"] = shopId
            hashMap["checkout_record_id"] = checkoutRecordId
            hashMap["new_pay_channel"] = newPayChannel
            hashMap["origin_pay_channel"] = originPayChannel
            orderApi.updatePayChannel(hashMap)
        }
        return if (resp.code == 0) {
            Result.success(resp.code)
        } else {
            // On failure the message joins msg and reason, as in orderChangeChannelUpdate.
            Result.failure(CommonApiException("${resp.msg} ${resp.reason}"))
        }
    }


    /**
     * 订单退款
     */
    suspend fun orderRefund(
        shopId: String,
        orderId: String,
        reason: String,
        billId: String,
        deviceType: String,
        isReturnInventory: Boolean?,
        isRefundTips: Boolean?,
        reasonOther: String?,
        refundChannel: String?,
        paymentNo: String?,
        externalChannel: String?,
        pinCode: String,
    ): Result<Unit?> {
        // Unlike orderBillRefund, the reason and granter_pin_code are always sent here, even when
        // blank.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "refund_reason" to reason,
            "granter_pin_code" to pinCode,
            "device_type" to deviceType
        )
        // refund_reason_other is sent only when it is neither null nor blank.
        if (!reasonOther.isNullOrBlank()) {
            params["refund_reason_other"] = reasonOther
        }
        // Both Boolean flags are three-state: null leaves the key out, and true or false is sent
        // as given.
        if (isReturnInventory != null) {
            params["is_return_inventory"] = isReturnInventory
        }
        if (isRefundTips != null) {
            params["is_refund_tips"] = isRefundTips
        }

        // The check is isNotEmpty, so a billId made only of spaces still goes as bill_id.
        // refund_channel, payment_no and external_channel are considered only when billId is
        // empty, and are never sent together with a bill id.
        if (billId.isNotEmpty()) {
            params["bill_id"] = billId
        } else {
            // 没有 bill_id 时带上退款渠道信息
            if (!refundChannel.isNullOrBlank()) {
                params["refund_channel"] = refundChannel
            }
            if (!paymentNo.isNullOrBlank()) {
                params["payment_no"] = paymentNo
            }
            if (!externalChannel.isNullOrBlank()) {
                params["external_channel"] = externalChannel
            }
        }


        val resp = withContext(Dispatchers.IO) {
            orderApi.refundOrder(params)
        }
        // There is no 12039 branch here, unlike orderBillRefund. Apart from 28008 and 29002, every
        // non-zero code becomes a CommonApiException carrying the server's msg.
        return when (resp.code) {
            0 -> Result.success(null)
            28008 -> Result.failure(ShiftIsNotOpenException())
            29002 -> Result.failure(
                CommonApiException(
                    StringUtils.getString(R.string.prmission_insufficient_tips)
                )
            )

            else -> Result.failure(CommonApiException(resp.msg))
        }
    }




}
