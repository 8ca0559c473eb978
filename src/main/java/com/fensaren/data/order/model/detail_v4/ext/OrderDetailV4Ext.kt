package com.fensaren.data.order.model.detail_v4.ext

import com.fensaren.data.order.model.detail_v4.OrderDetailV4

/**
 * The order belongs to a bar tab; a null order does not.
 */
fun OrderDetailV4?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrEmpty()
