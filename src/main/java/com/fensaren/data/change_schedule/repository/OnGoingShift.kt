package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 *
 * Retrieves ongoing shift details for a particular shop
 *
 * @param shopId shop_id
 * @return ongoing shift info
 */
suspend fun ChangeScheduleRepository.getOnGoingShift(
    shopId: String
): BaseModel<OngoingShiftModel> {
    return try {
        // shopId goes to the API directly rather than in a params map, unlike getCurrentShiftInfo.
        changeScheduleApi.getHaveOngoingShift(shopId)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    // A 401 invalidates the token. The error is still returned as a response
                    // rather than rethrown.
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
