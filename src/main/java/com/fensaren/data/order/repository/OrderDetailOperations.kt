/*
 * The order detail's operations on an order: the status-flow step (made, picked up, out for
 * delivery), assigning the shop's own courier, changing the order type, cancelling a dish,
 * finishing the order, placing a delivery order and adding the cart's dishes. Each request runs
 * on the IO dispatcher; a failed request (network, HTTP) comes back as a failure, never thrown.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.OrderLogModel
import com.fensaren.data.order.model.OrderStatusOperationModel
import com.fensaren.data.order.model.OrderTypeConvertModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** Runs [call] on IO; an exception becomes the response that ApiException makes of it. */
private suspend fun <T> OrderRepository.orderCall(call: suspend () -> BaseModel<T>): BaseModel<T> =
    withContext(Dispatchers.IO) {
        try {
            call()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(throwable).toResponse()
        }
    }

private fun <T> BaseModel<T>.toResult(): Result<T?> =
    if (code == 0) Result.success(data) else Result.failure(CommonApiException(msg))

/**
 * Moves the order one step along its status flow: [operation] is the step's code (4 made,
 * 5 picked up / out for delivery, 6 handed to delivery, 7 delivered); [isDispatch] whether the
 * shop delivers with its own couriers.
 */
suspend fun OrderRepository.updateOrderStatus(
    shopId: String,
    orderId: String,
    isDispatch: Boolean,
    operation: Int,
): Result<OrderStatusOperationModel> {
    val resp = orderCall {
        orderApi.updateOrderStatus(
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "is_dispatch" to isDispatch,
                "operation" to operation,
            )
        )
    }
    return if (resp.code == 0) Result.success(resp.data ?: OrderStatusOperationModel(orderId = orderId))
    else Result.failure(CommonApiException(resp.msg))
}

/** Assigns [courierId] to an order that has no courier yet, moving it on by [operation]. */
suspend fun OrderRepository.assignCourierWithOperation(
    shopId: String,
    orderId: String,
    isDispatch: Boolean,
    operation: Int,
    courierId: String,
): Result<Any?> = orderCall {
    orderApi.assignCourier(
        mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "courier_id" to courierId,
            "is_dispatch" to isDispatch,
            "operation" to operation,
        )
    )
}.toResult()

/** Replaces the order's courier by [courierId]. */
suspend fun OrderRepository.assignCourier(
    shopId: String,
    orderId: String,
    courierId: String,
    isDispatch: Boolean,
): Result<Any?> = orderCall {
    orderApi.assignCourier(
        mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "courier_id" to courierId,
            "is_dispatch" to isDispatch,
        )
    )
}.toResult()

/**
 * Changes the order's type to [targetType] ("in-store", "take-away", "bar_tab"); the employee,
 * bar tab name and guest count are sent only when given.
 */
suspend fun OrderRepository.changeType(
    orderId: String,
    shopId: String,
    targetType: String,
    employeeId: String?,
    targetBarTabName: String?,
    guestCount: Int?,
): Result<OrderTypeConvertModel?> {
    val params = mutableMapOf<String, Any>(
        "shop_id" to shopId,
        "order_id" to orderId,
        "target_type" to targetType,
    )
    employeeId?.takeIf { it.isNotEmpty() }?.let { params["employee_id"] = it }
    targetBarTabName?.let { params["target_bar_tab_name"] = it }
    guestCount?.let { params["number_of_diners"] = it }
    return orderCall { orderApi.changeOrderType(params) }.toResult()
}

/** Cancels the ordered dish [orderId] for [reason], authorised by [pinCode]; the response as is. */
suspend fun OrderRepository.cancelProduct(
    companyId: String,
    shopId: String,
    orderId: String,
    reason: String?,
    pinCode: String,
): BaseModel<Any> {
    val params = mutableMapOf<String, Any>(
        "company_id" to companyId,
        "shop_id" to shopId,
        "order_id" to orderId,
        "granter_pin_code" to pinCode,
    )
    reason?.let { params["reason_message"] = it }
    return orderCall { orderApi.cancelOrderDishes(params) }
}

/** Finishes (closes) the order. */
suspend fun OrderRepository.finishOrder(shopId: String, orderId: String): Result<Any?> =
    orderCall { orderApi.finishOrder(mapOf("shop_id" to shopId, "order_id" to orderId)) }.toResult()

/** Places the order for delivery to [customerLocation]. */
suspend fun OrderRepository.createOrder(
    shopUuid: String,
    orderUuid: String,
    customerLocation: CustomerLocation,
    canSubmitOrder: Boolean,
): Result<Any?> = orderCall {
    orderApi.placeDeliveryOrder(
        mapOf(
            "shop_id" to shopUuid,
            "order_id" to orderUuid,
            "customer_location" to customerLocation,
            "is_dispatch" to canSubmitOrder,
        )
    )
}.toResult()

/**
 * Sends the cart's dishes as a new POS order: the same failure mapping as tableOrderAddDishes
 * (out of stock, invalid dishes, otherwise OrderCreateFailedException).
 */
suspend fun OrderRepository.addDishes(
    shopId: String,
    remark: String,
    phone: String,
    orderType: String,
    items: List<OrderCreateDishModel>,
    numberOfDiners: Int?,
): Result<OrderCreateResultModel> {
    val params = mutableMapOf<String, Any>(
        "shop_id" to shopId,
        "remark" to remark,
        "order_type" to orderType,
        "dishes_items" to items,
        "channel" to "pos",
    )
    if (phone.isNotEmpty()) params["phone"] = phone
    numberOfDiners?.let { params["number_of_diners"] = it }
    params["is_gratuity_version"] = true
    val resp = orderCall { orderApi.createPosOrder(params) }
    val failed = resp.data?.failed_dishes_items
    return when {
        resp.code == 0 && resp.data != null -> Result.success(resp.data!!)
        resp.code == 30017 && failed != null -> Result.failure(OrderDishesOutOfStockException(failed))
        resp.code == 12015 && failed != null -> Result.failure(OrderDishesInvalidException(failed))
        else -> Result.failure(OrderCreateFailedException())
    }
}

/** The order's operation log, as the server lists it. */
suspend fun OrderRepository.getOrderLogs(shopId: String, orderId: String): Result<List<OrderLogModel>> {
    val resp = orderCall { orderApi.getOrderLogs(mapOf("shop_id" to shopId, "order_id" to orderId)) }
    return if (resp.code == 0) Result.success(resp.data?.items.orEmpty())
    else Result.failure(CommonApiException(resp.msg))
}
