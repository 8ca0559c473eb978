package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 *
 * Retrieve current attendance status of an user
 *
 * @param shopId Shop ID
 * @param supplierId Supplier ID
 * @param userId User ID
 * @return attendance status
 */
suspend fun ChangeScheduleRepository.getAttendanceStatus(
    shopId: String,
    supplierId: String,
    userId: String
): BaseModel<AttendanceStatusModel> {
    // Building the map is also inside try, so everything up to the response shares the same error
    // handling.
    return try {

        // IDs are sent as given. An empty ID is not rejected here.
        val params: Map<String, Any> = mapOf(
            "shop_id" to shopId,
            "supplier_id" to supplierId,
            "user_id" to userId
        )

        changeScheduleApi.getAttendanceStaffStatus(params)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    // Any other HTTP code leaves the token valid.
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
