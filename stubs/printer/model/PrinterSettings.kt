/*
 * Stand-in for the StarIO10 SDK's record of a LAN printer as its discovery reply describes it
 * (named PrinterSettings in the app's copy of the SDK; the SDK is not served by the registry this
 * project builds from): the addresses, names and firmware version the reply carries. A field the
 * reply does not carry stays null.
 */
package printer.model

class PrinterSettings(
    val ipAddress: String? = null,
    val macAddress: String? = null,
    val hostName: String? = null,
    val name: String? = null,
    val firmwareVersion: String? = null,
) {
    fun ipAddress(): String? = ipAddress

    fun macAddress(): String? = macAddress

    fun hostName(): String? = hostName

    fun name(): String? = name

    fun firmwareVersion(): String? = firmwareVersion

    override fun toString(): String =
        "ipAddress : $ipAddress, macAddress : $macAddress, hostName : $hostName, name : $name, " +
            "firmwareVersion : $firmwareVersion"
}
