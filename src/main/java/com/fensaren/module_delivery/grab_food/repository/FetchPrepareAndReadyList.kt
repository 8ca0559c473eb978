/*
 * Adapts the repository's prepare-and-ready list fetch to a suspend (pageIndex, pageSize)
 * function, passing both arguments through unchanged.
 */
package com.fensaren.module_delivery.grab_food.repository

internal class FetchPrepareAndReadyList(private val repository: VeltaLiaRepository) : suspend (Int, Int) -> Unit {
    override suspend fun invoke(pageIndex: Int, pageSize: Int) {
        repository.getPrepareAndReadyList(pageIndex, pageSize)
    }
}
