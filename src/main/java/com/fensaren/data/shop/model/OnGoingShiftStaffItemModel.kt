package com.fensaren.data.shop.model

/**
 * One staff member on an open shift: who, and the roles held.
 */
data class OnGoingShiftStaffItemModel(
    val user_id: String? = null,
    val nickname: String? = null,
    val role_names: List<String>? = null,
)

/**
 * The staff member's roles on one line, or "" with none.
 */
fun OnGoingShiftStaffItemModel.getRoleName(): String = role_names.orEmpty().joinToString(", ")
