package core

/**
 * The clock that expiry checks compare server timestamps with (MainViewModel.refreshVersionState).
 * Nothing in the app keeps an offset to the server's time, so it reads the device's wall clock in
 * epoch milliseconds.
 */
object ServerClock {
    fun now(): Long = System.currentTimeMillis()
}
