/*
 * A CRM customer as the crm_user endpoints send and take it. Property names are the JSON keys.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerModel(
    var user_id: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var avatar: String? = null,
    var address: List<String>? = null,
    var birthday: Long? = null,
    var register_time: Long? = null,
    var remark: String? = null,
    var member_card: String? = null,
    var company_id: String? = null,
    var shop_id: String? = null,
    // 1 when the customer was created by this shop.
    var belong_to: Byte? = null,
    // Wallet balance in the smallest currency unit.
    var wallet: Long? = null,
    var point_info: CustomerPointInfo? = null,
    // The customer's current points as the screens show them, copied from point_info.current_point
    // once the customer is looked up; local state, not sent.
    @Transient
    var point_count: Int = 0,
    var coupon_info: CustomerCouponInfo? = null,
    // The customer's usable coupons where the server sends the count without coupon_info.
    var coupon_count: Long? = null,
    var tag_ids: List<String>? = null,
    var tags: List<CustomerTagModel>? = null,
    var delivery_address: List<CustomerDeliveryAddress>? = null,
    var taxpayer_info_list: List<TaxpayerInfoModel>? = null,
) : Serializable

/**
 * The address marked default, else the first one, else null.
 */
fun CustomerModel.getDefaultDeliveryAddress(): CustomerDeliveryAddress? {
    return delivery_address?.firstOrNull { it.is_default == true } ?: delivery_address?.firstOrNull()
}
