/*
 * A user of the app: who, the shop and supplier (brand) they work for, their roles and the
 * permission codes they hold.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("user_id")
    var userId: String? = null,
    var username: String? = null,
    var nickname: String? = null,
    var country: String? = null,
    @SerializedName("shop_id")
    var shopId: String? = null,
    @SerializedName("shop_name")
    var shopName: String? = null,
    @SerializedName("supplier_id")
    var supplierId: String? = null,
    // e.g. supplier (brand account), shop
    var role_type: String? = null,
    var is_shop_owner: Boolean? = null,
    var role_names: List<String>? = null,
    var permissions: List<String>? = null,
)

/**
 * The user's roles on one line, or "" with none.
 */
fun User.getRoleName(): String = role_names.orEmpty().joinToString(", ")

fun User?.checkPermission(permission: String): Boolean = this?.permissions?.contains(permission) == true

fun User.isRoleSupplier(): Boolean = role_type == "supplier"

/**
 * A company (supplier) account, or the shop's owner.
 */
fun User.isCompanyAccountAndShopOwner(): Boolean = isRoleSupplier() || is_shop_owner == true

fun permissionAbnormal(user: User): Boolean = user.checkPermission("abnormal_order_handle")

/** [permissionAbnormal] on the user itself; no user has no permission. */
@JvmName("permissionAbnormalOn")
fun User?.permissionAbnormal(): Boolean = checkPermission("abnormal_order_handle")

fun User.permissionCancelOrder(): Boolean = checkPermission("cancel_order")

fun User.permissionToNormal(): Boolean = checkPermission("abnormal_order_handle")

fun permissionCashDrawerManage(user: User?): Boolean = user.checkPermission("cash_drawer_manage")

fun User?.permissionCashCheckout(): Boolean = checkPermission("cash_checkout")
