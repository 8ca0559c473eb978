package com.fensaren.data.order.model.detail

/**
 * The answer of the parent order detail for the phone layout; no caller reads its content.
 */
class PhoneParentOrderDetailModel
