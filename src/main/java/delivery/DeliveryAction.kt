package delivery

/**
 * Work that can be started and stopped from coroutines.
 */
interface DeliveryAction {

    suspend fun start()
    suspend fun stop()

    /** Clears the login of every delivery platform. */
    suspend fun logoutDelivery()
}
