package com.fensaren.module_common.model

/**
 * A response body that reports its own outcome: a result code, an error message and whether it
 * counts as a success. toApiResult turns a failing one into ApiResult.Error.
 */
interface IBaseModel {
    var resultCode: Int
    var errorMsg: String?

    fun success(): Boolean
}
