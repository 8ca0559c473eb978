package com.fensaren.data.checkout.exception

import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.project_common.net.CommonException

/**
 * The split checkout was refused because some dishes changed (server code 12018); the server's
 * list of those dishes, or null when it sent none.
 */
class CheckoutSplitResponseDishesErrorException(val errorDishesItems: List<DishesItem>?) : CommonException()
