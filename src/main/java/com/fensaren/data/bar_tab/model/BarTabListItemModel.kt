/*
 * One bar tab of the shop: the customer it is open for, its status, the order on it and the
 * amount pre-authorised.
 */
package com.fensaren.data.bar_tab.model

import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel

data class BarTabListItemModel(
    var id: String? = null,
    var customer_name: String? = null,
    var status: String? = null,
    var order_id: String? = null,
    var amount: Long? = null,
    var auth_amount: Long? = null,
    // 预授权记录列表
    var pre_auth_list: List<PreAuthListItemModel>? = null,
    // How long the tab has been open, in milliseconds (the list card shows it in minutes)
    var duration: Long? = null,
)
