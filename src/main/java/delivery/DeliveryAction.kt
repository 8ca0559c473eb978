package delivery

/**
 * Work that can be started and stopped from coroutines.
 */
interface DeliveryAction {

    suspend fun start()
    suspend fun stop()
}
