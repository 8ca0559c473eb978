/*
 * Adapts the repository's history-list fetch to a suspend (pageIndex, pageSize) function, passing
 * both arguments through unchanged.
 */
package com.fensaren.module_delivery.grab_food.repository

internal class FetchHistoryOrderList(private val repository: VeltaLiaRepository) : suspend (Int, Int) -> Unit {
    override suspend fun invoke(pageIndex: Int, pageSize: Int) {
        repository.getHistoryOrderList(pageIndex, pageSize)
    }
}
