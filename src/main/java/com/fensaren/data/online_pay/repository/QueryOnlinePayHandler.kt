/*
 * Queries an online payment's state for fixed params through the repository's PaymentApi and
 * returns the raw BaseModel, not a Result. The call runs on the caller's dispatcher. Errors are
 * logged, a 401 clears the token, and failures come back as a response whose code callers must
 * check.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

class QueryOnlinePayHandler(
    private val repository: OnlinePayRepository,
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(): BaseModel<QueryOnlinePayModel> {
        return try {
            repository.onlinePayApi.queryOnlinePay(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException) {
                if (e.code() == 401) {
                    TokenManager.invalidateToken()
                }
            }
            ApiException.fromThrowable(e).toResponse()
        }
    }
}
