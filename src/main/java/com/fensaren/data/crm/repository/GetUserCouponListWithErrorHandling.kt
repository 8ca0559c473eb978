/*
 * Lists a user's coupons for the given query map through crmApi and returns the paged BaseModel. A
 * failure is printed, and an HTTP 401 also invalidates the token, before ApiException converts it.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getUserCouponListWithErrorHandling(queryParams: Map<String, Any?>): BaseModel<BaseListModel<UserCouponListModel>> = try {
    this.crmApi.listUserCoupons(queryParams)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    // The error becomes a BaseModel of the declared type.
    ApiException.from(e).toResponse()
}
