/*
 * Wraps a coded reply and payload; 200 or 204 counts as success, and data success also needs
 * non-null data.
 */
package com.fensaren.module_delivery.grab_food.request.base

data class VeltaLiaBaseModel<T>(
    val code: Int,
    val msg: String? = null,
    val data: T? = null
) {
    val isFailed: Boolean
        get() = !isSuccess

    val isSuccess: Boolean
        get() = (code == 200 || code == 204)


    val isDataSuccess: Boolean
        get() = isSuccess && data != null
}
