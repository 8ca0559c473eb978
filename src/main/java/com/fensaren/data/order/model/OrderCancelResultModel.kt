package com.fensaren.data.order.model

/**
 * The answer to cancelling an order; no screen reads its content.
 */
class OrderCancelResultModel
