package com.fensaren.data.order.model.detail

/**
 * The answer of the sub-order detail for the phone layout; no caller reads its content.
 */
class PhoneSubOrderDetailModel
