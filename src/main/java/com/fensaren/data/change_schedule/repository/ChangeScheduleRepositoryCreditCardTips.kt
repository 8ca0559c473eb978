package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.ShiftEmployeeCreditCardTipsModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The end-of-shift credit card tips calls: each operator's credit card tips of a shift, and the
 * cash drawer records of a shift (to subtract the tips already paid out). Both run on
 * Dispatchers.IO; only code 0 counts as success, as in the other shift calls.
 */
suspend fun ChangeScheduleRepository.getShiftEmployeeCreditCardTips(
    shopId: String,
    shiftId: String,
): Result<ShiftEmployeeCreditCardTipsModel> {
    val requestMap = mutableMapOf<String, Any>("shop_id" to shopId, "shift_id" to shiftId)
    val baseModel: BaseModel<ShiftEmployeeCreditCardTipsModel> = withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().getShiftEmployeeCreditCardTips(requestMap)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
    val data = baseModel.data
    return if (baseModel.code == 0 && data != null) Result.success(data)
    else Result.failure(CommonApiException())
}

suspend fun ChangeScheduleRepository.getCashDrawerOperateRecords(
    request: CashDrawerOperateRecodeRequestModel,
): Result<List<CashDrawerOperateRecodeModel>> {
    val baseModel: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>> = withContext(Dispatchers.IO) {
        try {
            getChangeScheduleApi().queryCashDrawerOperateRecords(request)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }
    return if (baseModel.code == 0) Result.success(baseModel.data?.items ?: emptyList())
    else Result.failure(CommonApiException())
}
