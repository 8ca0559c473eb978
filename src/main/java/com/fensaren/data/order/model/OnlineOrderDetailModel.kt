package com.fensaren.data.order.model

/**
 * The answer of the online order detail; no caller reads its content.
 */
class OnlineOrderDetailModel
