package com.fensaren.module_delivery.shopee_food.repository

import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException

import app.validity.ValidityStatus

/**
 * Only TokenInvalid errors mark the ShopeeFood sign-in invalid (ValidityStatus), as the Shopee
 * requests' error handling does; all other error types are ignored.
 */
object TokenInvalidHandler: (ApiException) -> Unit {
    override fun invoke(error: ApiException) {
        if (error.type == ApiError.TokenInvalid) {
            ValidityStatus.setInvalid()
        }
    }
}
