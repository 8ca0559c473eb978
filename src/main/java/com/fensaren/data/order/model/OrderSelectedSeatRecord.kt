/*
 * The seat last chosen on each order taken by seat, so reopening an order starts on that seat.
 * Kept in memory for this run; orders no longer in progress are dropped.
 */
package com.fensaren.data.order.model

import java.util.concurrent.ConcurrentHashMap

object OrderSelectedSeatRecord {
    private val seats = ConcurrentHashMap<String, String>()

    fun add(orderId: String, seat: String) {
        if (orderId.isEmpty()) return
        seats[orderId] = seat
    }

    fun get(orderId: String): String? = seats[orderId]

    /**
     * Forgets the seats of every order not in orderIds (the orders still in progress).
     */
    fun removeUselessOrder(orderIds: List<String>) {
        seats.keys.retainAll(orderIds.toSet())
    }
}
