package com.fensaren.module_common.utils

import com.fensaren.data.shop.model.OrderTypeSettingModel

/**
 * Orders the shop's order types as the order entries show them: dine-in, take-away, delivery,
 * pickup, then the others; within one kind the base type comes first. Equal entries keep their
 * given order.
 */
class OrderTypeComparator : Comparator<OrderTypeSettingModel> {
    override fun compare(a: OrderTypeSettingModel, b: OrderTypeSettingModel): Int {
        val byKind = rank(a.type).compareTo(rank(b.type))
        if (byKind != 0) return byKind
        return (if (a.is_base == true) 0 else 1).compareTo(if (b.is_base == true) 0 else 1)
    }

    private fun rank(type: String?): Int = when (type) {
        "in-store", "dine_in" -> 0
        "take-away", "take_away" -> 1
        "self_delivery", "delivery" -> 2
        "self_pick_up" -> 3
        else -> 4
    }
}
