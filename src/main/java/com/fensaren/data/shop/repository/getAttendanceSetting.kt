/*
 * Loads a shop's attendance setting from the shop API. Any Throwable is printed and converted into
 * an error BaseModel, which is returned in its place.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getAttendanceSetting(shopId: String): BaseModel<AttendanceSettingModel> {
    return try {
        shopApi.getAttendanceSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only a 401 invalidates the token. A 500, for example, skips this step and is just
        // converted.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
