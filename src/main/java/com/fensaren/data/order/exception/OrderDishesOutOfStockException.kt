package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.project_common.net.CommonException

/**
 * Some dishes of the order are out of stock (server code 30017). The failed dishes come from the server's answer.
 */
class OrderDishesOutOfStockException(val failedDishesItems: List<FailedDishesItems>) : CommonException()
