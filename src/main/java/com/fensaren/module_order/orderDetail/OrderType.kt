/*
 * Classifies an order detail by its orderType string. Self delivery also needs an origin other
 * than "merchant".
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.detail_v2.OrderDetailModel

internal fun OrderDetailModel.isSelfDelivery(): Boolean {
    return this.orderType == "self_delivery" && this.origin != "merchant"
            || this.orderType == "self_delivery" && this.origin != "merchant"

}
internal fun OrderDetailModel.isSelfPickUp(): Boolean {
    return this.orderType == "self_pick_up"
}
