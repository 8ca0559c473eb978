/*
 * Stand-in for the StarIO10 SDK's record of the Bluetooth LE device that a printer identifier was
 * resolved to (the SDK is not served by the registry this project builds from): the device's
 * six-byte address as the adapter reports it.
 */
package model

class ConnectionInfo(private val address: ByteArray) {
    fun rawAddress(): ByteArray = address.copyOf()
}
