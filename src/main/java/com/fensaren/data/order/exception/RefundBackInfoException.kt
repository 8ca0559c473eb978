package com.fensaren.data.order.exception

import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.project_common.net.CommonException

/**
 * The refund was refused with the transactions that must be refunded back first (server code
 * 12039); the server's list of them, or null when it sent none.
 */
class RefundBackInfoException(val data: BillRefundResultModel? = null) : CommonException()
