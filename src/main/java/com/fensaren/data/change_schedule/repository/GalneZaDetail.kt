/*
 * Passes the params map, whose values may be null, straight to changeScheduleApi.getGalneZaDetail
 * and returns its BaseModel<GalneZaModel>. Thrown errors are printed and mapped to a BaseModel
 * through ApiException, so the caller checks the result rather than catching.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 *
 * @return shift settlement details
 */
suspend fun ChangeScheduleRepository.getGalneZaDetail(
    params: Map<String, Any?>
): BaseModel<GalneZaModel> {
    return try {
        changeScheduleApi.getGalneZaDetail(params)
    } catch (th: Throwable) {
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    // A 401 clears the token before the error is mapped.
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
