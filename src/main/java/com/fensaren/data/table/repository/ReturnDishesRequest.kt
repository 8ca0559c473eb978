package com.fensaren.data.table.repository

import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * 退款退菜请求 UseCase
 */
class ReturnDishesRequest(
    private val repository: TableRepository,
    private val shopId: String,
    private val subOrderId: String,
    private val dishId: String,
    private val num: Int,
    private val otherReason: String,
    private val reason: String,
    private val pinCode: String
) {
    suspend operator fun invoke(): BaseModel<DishRefundResultModel> {
        return try {
            // Built inside the try, so any failure still yields an error response. Each call
            // refunds one dish: dishId "d1" with num 2 gives dishes_items [{id: d1, num: 2}]. Keys
            // are sent exactly as spelled.
            val requestBody: Map<String, Any> = mapOf(
                "shop_id" to shopId,
                "sub_order_id" to subOrderId,
                "dishes_items" to listOf(mapOf("id" to dishId, "num" to num)),
                "other_reason_vale" to otherReason,
                "reason" to reason,
                "granter_pin_code" to pinCode
            )
            TableRepository.getTableApi(repository).returnDishes(requestBody)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
