package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getOnGoingShiftStaffs(shopId:String): BaseModel<OnGoingShiftStaffModel> {
    try {
        return shopApi.getOnGoingShiftStaffs(shop_id = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // The token is cleared before the error model is returned, so it is already invalid when
        // callers handle the failure.
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
