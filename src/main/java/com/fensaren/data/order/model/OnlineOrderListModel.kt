package com.fensaren.data.order.model

/**
 * The answer of the online order history list; no caller reads its content.
 */
class OnlineOrderListModel
