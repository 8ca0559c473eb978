/*
 * Lets a caller invoke the object like a function: invoke delegates to copyAndInvoke, which passes
 * both ints unchanged to repository.enqueue, so the two entry points always behave the same.
 */
package com.fensaren.module_delivery.grab_food.repository

// Runs the repository call and discards its result.
internal class EnqueueIntPairCall(
    private val repository: VeltaLiaRepository
) {
    suspend operator fun invoke(firstInt: Int, secondInt: Int) = copyAndInvoke(firstInt, secondInt)

    suspend fun copyAndInvoke(firstInt: Int, secondInt: Int) {
        repository.enqueue(firstInt, secondInt)
    }
}
