package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.project_common.net.CommonException

/**
 * Some dishes of the order are no longer valid (server code 12015). The failed dishes come from the server's answer.
 */
class OrderDishesInvalidException(val failedDishesItems: List<FailedDishesItems>) : CommonException()
