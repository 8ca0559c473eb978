package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getAttendanceSetting(shopId: String): BaseModel<AttendanceSettingModel> {
    // Errors come back as a BaseModel built from the exception, and the stack trace is printed
    // first.
    return try {
        shopApi.getAttendanceSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
