/*
 * Loads the staff on ongoing shifts for a shop from shopApi and returns the API's BaseModel when
 * the call succeeds.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getOnGoingShiftStaffs(shopId:String): BaseModel<OnGoingShiftStaffModel> {
    try {
        return shopApi.getOnGoingShiftStaffs(shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 clears the token. Other errors, including non-HTTP ones, still reach
        // the converted error response below.
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
