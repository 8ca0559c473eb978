/*
 * Opens a Bluetooth LE link to a device through one of two GATT services chosen at construction,
 * then sends and receives through a gattControl object that open creates. ensureConnection must
 * run before open: it turns the identifier into a ConnectionInfo, and open derives the remote
 * device's MAC address from its raw address. open subscribes to the notify characteristic and
 * keeps the write characteristic, which writeData then uses for every chunk. Every failure is
 * logged and rethrown as a StarIO10 exception whose kind depends on how far setup got.
 */
package bluetooth.port

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.util.Range

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.internal.rawport.BleServiceType
import com.starmicronics.stario10.internal.util.GattSession

import util.BluetoothAddress
import util.Stopwatch
import log.Logger
import model.ConnectionInfo
import connection.ConnectionFactory

import java.util.UUID


/**
 * Communicates with the Bluetooth device through Gatt.
 */
abstract class BluetoothPort(service: BleServiceType, identifier: String, private val context: Context) : BasePort(identifier) {
    /**
     * Each service has one UUID triple: the service itself, the characteristic written to, and the
     * characteristic subscribed to for incoming data.
     */
    companion object {
        private val PRINT_SERVICE_UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455")
        private val PRINT_SERVICE_WRITE_CHAR_UUID =
                UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3")
        private val PRINT_SERVICE_NOTIFY_CHAR_UUID =
                UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616")

        private val AT_SERVICE_UUID = UUID.fromString("01FF0100-BA5E-F4EE-5CA1-EB1E5E4B1CE1")
        private val AT_SERVICE_WRITE_CHAR_UUID =
                UUID.fromString("01FF0101-BA5E-F4EE-5CA1-EB1E5E4B1CE1")
        private val AT_SERVICE_NOTIFY_CHAR_UUID =
                UUID.fromString("01FF0102-BA5E-F4EE-5CA1-EB1E5E4B1CE1")
    }

    /**
     * Stays null until ensureConnection succeeds, and is never reset afterwards, so later calls
     * reuse the first result.
     */
    private var connection: ConnectionInfo? = null
    private var serviceUuid: UUID
    private var writeUuid: UUID
    private var notifyUuid: UUID
    /**
     * Only WRITE_TYPE_DEFAULT or WRITE_TYPE_NO_RESPONSE can be stored here, because setWriteType
     * ignores every other value.
     */
    private var writeType: Int = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
    /**
     * Assigned only inside open, so readRange, writeData, readBytes, readChunk and close throw
     * UninitializedPropertyAccessException if open has not reached this assignment.
     */
    private lateinit var gattControl: GattSession
    private lateinit var writeCharacteristic: BluetoothGattCharacteristic

    /**
     * The when is used as an expression, so the compiler requires every case of service to be
     * covered; that is also what lets the three non-null UUID fields be assigned here.
     */
    init {
        when (service) {
            BleServiceType.PrintService -> {
                serviceUuid = PRINT_SERVICE_UUID
                writeUuid = PRINT_SERVICE_WRITE_CHAR_UUID
                notifyUuid = PRINT_SERVICE_NOTIFY_CHAR_UUID
            }
            BleServiceType.ATService -> {
                serviceUuid = AT_SERVICE_UUID
                writeUuid = AT_SERVICE_WRITE_CHAR_UUID
                notifyUuid = AT_SERVICE_NOTIFY_CHAR_UUID
            }
        }.let {}
    }

    /**
     * The identifier always comes first; the formatted address is appended only after
     * ensureConnection has produced a connection.
     */
    override fun getPortNames(): List<String> {
        val ret = mutableListOf<String>()
        ret.add(identifier)
        connection?.let {
            ret.add(BluetoothAddress.AddressCodec.format(it.rawAddress()))
        }
        return ret
    }

    override fun getInterfaceType():  InterfaceType{
        return InterfaceType.BluetoothLE
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        return gattControl.takeBytes(range)
    }

    /**
     * The whole call shares one timeout budget in milliseconds, and any exception inside,
     * including the budget check, is rethrown as a write failure.
     */
    override fun writeData(data: List<Byte>, timeout:Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()

        try {
            // The bytes go out in groups of at most mtu bytes, so 5 bytes with an mtu of 2 are
            // sent as groups of 2, 2 and 1.
            val dataList = data.chunked(gattControl.mtu)
            for (datum in dataList) {
                // Each group receives only the time left, e.g. a 5000 ms timeout with 1200 ms
                // already spent passes 3800.
                gattControl.write(
                        datum,
                        writeCharacteristic,
                        writeType,
                        (timeout - stopwatch.elapsed().toInt())
                )

                // Checked after each group, so a group that overruns is still sent before the loop
                // stops.
                if (stopwatch.elapsed().toInt() > timeout){
                    throw StarIO10Exception("")
                }
            }
        }
        catch (e: Exception) {
            // The original cause is dropped; callers only ever see this communication exception.
            val exception = StarIO10CommunicationException(
                    StarIO10ErrorMessage.WriteFailed.message()
            )
            Logger.of(this).log { Logger.describe(exception) }
            throw exception
        }
    }

    override fun ensureConnection(timeout:Int) {
        if (connection == null) {
            connection = createConnection(identifier, timeout)
        }
    }

    /**
     * Needs ensureConnection to have run first; without a connection it throws an unknown
     * exception before touching Bluetooth.
     */
    override fun open(timeout:Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()

        val connection = connection ?: run {
            val exception = StarIO10UnknownException(
                    StarIO10ErrorMessage.unknownMessage()
            )
            Logger.of(this).log { Logger.describe(exception) }
            throw exception
        }

        // Marks how far setup got: a failure before the flag is set is reported as device not
        // found, and a later one as an open failure.
        var isConnectedGatt = false

        try {
            // A missing adapter throws here, before the flag is set, so it is reported as device
            // not found.
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager
            val remoteDevice = bluetoothManager.adapter?.let {
                it.getRemoteDevice(
                        BluetoothAddress.AddressCodec.toMacAddress(
                                BluetoothAddress.AddressCodec.format(
                                        connection.rawAddress()
                                )
                        )
                )
            } ?: throw Exception()
            gattControl = GattSession(remoteDevice, context)

            // Each step is given only the time left from the single stopwatch, e.g. timeout 10000
            // with 2500 ms spent passes 7500.
            gattControl.connect((timeout - stopwatch.elapsed().toInt()))
            isConnectedGatt = true
            gattControl.discoverServices((timeout - stopwatch.elapsed().toInt()))
            // first throws NoSuchElementException when no discovered service matches serviceUuid,
            // and the catch below turns that into an open failure.
            val services = gattControl.services() ?: throw Exception()
            val service = services.first {
                it.uuid == serviceUuid
            }
            gattControl.verifyCharacteristics(listOf<UUID>(writeUuid, notifyUuid), service)

            val notifyCharacteristics = arrayListOf<BluetoothGattCharacteristic>(service.getCharacteristic(notifyUuid))
            gattControl.enableNotifications(
                    notifyCharacteristics, remoteDevice, (timeout - stopwatch.elapsed().toInt())
            )
            // When gattControl.bonded returns true, enableNotifications is called a second time with the same notify
            // characteristic and the time left at that point.
            if (gattControl.bonded) {
                val notifyCharacteristics2 = arrayListOf<BluetoothGattCharacteristic>(service.getCharacteristic(notifyUuid))
                gattControl.enableNotifications(
                        notifyCharacteristics2, remoteDevice, (timeout - stopwatch.elapsed().toInt())
                )
            }

            // Stored last, so writeData only runs against a characteristic from a fully completed
            // open.
            writeCharacteristic = service.getCharacteristic(writeUuid) ?: throw Exception()
        } catch (e: Exception) {
            if (::gattControl.isInitialized) {
                close()
            }

            // An illegal host state is passed through unchanged so callers can read its error
            // code; any other failure after the flag is set becomes a generic open failure.
            val exception = if (isConnectedGatt) {
                when (e) {
                    is StarIO10IllegalHostDeviceStateException -> e

                    else -> StarIO10CommunicationException(
                            StarIO10ErrorMessage.OpenFailed.message()
                    )
                }
            } else {
                StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.message())
            }
            Logger.of(this).log { Logger.describe(exception) }
            throw exception
        }
    }

    override fun readBytes(maxCount: Int): List<Byte> {
        return gattControl.peekBytes(maxCount)
    }

    override fun readChunk(maxCount: Int): List<Byte> {
        return gattControl.takeBytes(maxCount)
    }

    override fun checkAvailability() {
        verifyAdapter()
    }

    override fun close() {
        gattControl.disconnect()
    }

    private fun createConnection(name: String, timeout: Int): ConnectionInfo {
        val factory = ConnectionFactory(context)
        return factory.create(name, timeout)
    }

    /**
     * Out-of-range values are ignored silently, keeping the previous write type.
     */
    fun setWriteType(type: Int) {
        if (type == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT || type == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            writeType = type
        }
    }

    /**
     * A single exception object is built first and thrown by either check, so both failures look
     * identical to callers.
     */
    private fun verifyAdapter() {
        val exception = StarIO10IllegalHostDeviceStateException(
                StarIO10ErrorMessage.BluetoothUnavailable.message(),
                StarIO10ErrorCode.BluetoothUnavailable
        )

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager
        val adapter = bluetoothManager.adapter
        // The adapter must exist and be fully on; a turning-on or turning-off state also fails.
        if (adapter == null || adapter.state != BluetoothAdapter.STATE_ON) {
            Logger.of(this).log { Logger.describe(exception) }
            throw exception
        }

        // Below Android 12 (API 31), at least one of the GPS and network location providers must
        // also be enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as (LocationManager)
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if (!isGpsEnabled && !isNetworkEnabled) {
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }
        }
    }

    /**
     * Lets subclasses read the connection without being able to replace it.
     */
    protected fun getConnection(): ConnectionInfo? {
        return this.connection
    }
}
