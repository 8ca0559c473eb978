/*
 * Stand-in for the StarIO10 SDK's detail part of a printer's information (named
 * DefaultSoundChannels in the app's copy of the SDK; the SDK is not served by the registry this
 * project builds from): the LAN settings, Bluetooth, connection and USB values that
 * StarPrinterInformation.createDetailInfo copies in, one group each.
 */
package printer.model

class DefaultSoundChannels {
    private val settings = Settings()
    private val bluetooth = Bluetooth()
    private val connection = Connection()
    private val usb = Usb()

    fun settings(): Settings = settings

    fun bluetooth(): Bluetooth = bluetooth

    fun connection(): Connection = connection

    fun usb(): Usb = usb

    /** The named values of one group, set one by one; toString lists them in order ("name : value"). */
    abstract class Values(vararg names: String) {
        private val values = names.associateWithTo(LinkedHashMap<String, String?>()) { null }

        protected fun set(name: String, value: String?) {
            values[name] = value
        }

        override fun toString(): String = values.entries.joinToString(", ") { "${it.key} : ${it.value}" }
    }

    class Settings : Values("ipAddress", "macAddress", "hostName") {
        fun setIpAddress(value: String?) = set("ipAddress", value)
        fun setMacAddress(value: String?) = set("macAddress", value)
        fun setHostName(value: String?) = set("hostName", value)
    }

    class Bluetooth : Values("address", "deviceName") {
        fun setAddress(value: String?) = set("address", value)
        fun setDeviceName(value: String?) = set("deviceName", value)
    }

    class Connection : Values("name", "address") {
        fun setName(value: String?) = set("name", value)
        fun setAddress(value: String?) = set("address", value)
    }

    class Usb : Values("portName", "serialNumber") {
        fun setPortName(value: String?) = set("portName", value)
        fun setSerialNumber(value: String?) = set("serialNumber", value)
    }

    override fun toString(): String =
        "settings : { $settings }, bluetooth : { $bluetooth }, connection : { $connection }, usb : { $usb }"
}
