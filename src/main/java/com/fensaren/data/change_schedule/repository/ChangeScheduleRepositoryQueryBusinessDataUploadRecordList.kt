/*
 * Fetches the list of business data upload records on the IO dispatcher. Any thrown error is
 * logged and converted into a response value. An HTTP 401 also invalidates the token before the
 * conversion.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/**
 * The data payload is a BaseListModel of records, so the error response has to fit that nested
 * generic type too.
 */
suspend fun ChangeScheduleRepository.queryBusinessDataUploadRecordList(params: Map<String, Any>): BaseModel<BaseListModel<UploadBusinessDataRecordModel>> {
    return withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().queryUploadBusinessDataRecords(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // 401: the session is no longer valid
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
}
