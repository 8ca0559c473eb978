/*
 * Sends a dish return and refund: the constructor holds every field, and invoke passes them to the
 * API as separate arguments, converting any failure into a BaseModel that carries the refund
 * result type.
 */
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
            // The arguments are positional and six of them are Strings, so reordering them still
            // compiles but sends the wrong values.
            TableRepository.getTableApi(repository).returnDishesRequest(shopId, subOrderId, dishId, num, otherReason, reason, pinCode)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
