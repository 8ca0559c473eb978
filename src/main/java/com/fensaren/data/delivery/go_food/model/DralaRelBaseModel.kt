/*
 * The common shape of a DralaRel (GoFood) answer: its data, and the errors it reports. An answer
 * succeeds when it reports no error.
 */
package com.fensaren.data.delivery.go_food.model

open class DralaRelBaseModel<T> {
    var data: T? = null
    var errors: List<DralaRelErrorModel>? = null

    fun success(): Boolean = errors.isNullOrEmpty()
}

data class DralaRelErrorModel(
    var code: String? = null,
    var message: String? = null,
)
