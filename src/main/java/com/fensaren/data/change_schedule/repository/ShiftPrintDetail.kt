package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 *
 * Retrieves the shift print detail of a particular shift
 *
 * @param shiftId shift_id
 * @return the shift print detail
 */
suspend fun ChangeScheduleRepository.getShiftPrintDetail(
    shiftId: String
): BaseModel<PrintShiftDetailModel> {
    return try {
        // shiftId is passed straight through. An empty string is not checked here and reaches the
        // API as is.
        changeScheduleApi.getShiftPrintDetail(shiftId)
    } catch (th: Throwable) {
        // The stack trace is printed for every failure before the throwable is mapped by type
        // below.
        th.printStackTrace()
        when (th) {
            is HttpException -> {
                // An unauthorized response invalidates the current token
                if (th.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(th).toResponse()
            }
            else -> ApiException.from(th).toResponse()
        }
    }
}
