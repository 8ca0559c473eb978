/*
 * Holds a response's error code, message and payload, and maps IBaseModel's resultCode and
 * errorMsg onto the error and error_msg fields.
 */
package com.fensaren.module_delivery.shopee_food.login.model

import com.fensaren.module_common.model.IBaseModel

data class ShopeeBaseModel<T>(
    var error: Int = 0,
    var error_msg: String? = "",
    var data: T? = null
) : IBaseModel {
    override var resultCode: Int
        get() = error
        set(value) {
            error = value
        }

    override var errorMsg: String?
        get() = error_msg
        set(value) {
            error_msg = value
        }

    override fun success(): Boolean {
        // An error of 0 with null data still counts as failure.
        return error == 0 && data != null
    }
}
