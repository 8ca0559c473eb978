package com.fensaren.data.order.exception

import com.fensaren.project_common.net.CommonException

/**
 * The amount the server expects differs from the amount sent; backendReceiveAmount is the
 * server's amount.
 */
class FeeDifferenceException(val backendReceiveAmount: Long) : CommonException()
