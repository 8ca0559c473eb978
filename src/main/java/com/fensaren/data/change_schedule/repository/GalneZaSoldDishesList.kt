/*
 * Fetches the list of products sold for shift settlement, each as a ProductSkuModel inside a
 * BaseListModel wrapped by BaseModel. Errors are logged and converted, not rethrown.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * 换班结算信息售卖产品列表
 */
suspend fun ChangeScheduleRepository.galneZaSoldDishesList(params: Map<String, Any>):
        BaseModel<BaseListModel<ProductSkuModel>> {
    return try {
        getChangeScheduleApi().listSoldDishes(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        // The error response has the same BaseModel<BaseListModel<ProductSkuModel>> type as a
        // success, so callers handle both through one return value.
        ApiException.from(throwable).toResponse()
    }
}
