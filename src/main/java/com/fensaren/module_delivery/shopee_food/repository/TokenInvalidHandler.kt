package com.fensaren.module_delivery.shopee_food.repository

import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException

import app.validity.SessionManager

/**
 * Only TokenInvalid errors reach SessionManager, and all other error types are ignored.
 */
object TokenInvalidHandler: (ApiException) -> Unit {
    override fun invoke(error: ApiException) {
        if (error.type == ApiError.TokenInvalid) {
            SessionManager.onTokenInvalid()
        }
    }
}
