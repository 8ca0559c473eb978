/*
 * Requests the current shift info for one shop. It wraps shopId in a single-entry map under the
 * key shop_id and passes it to getCurrentShiftForTips. Failures are printed and returned as a
 * BaseModel built by ApiException instead of being thrown.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

suspend fun ChangeScheduleRepository.getCurrentShiftInfo(
    shopId: String
): BaseModel<CurrentShiftInfoModel> {
    return try {
        val params: Map<String, Any> = mapOf("shop_id" to shopId)
        changeScheduleApi.getCurrentShiftForTips(params)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    // Only status 401 calls invalidateToken; other HTTP codes are just converted.
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
