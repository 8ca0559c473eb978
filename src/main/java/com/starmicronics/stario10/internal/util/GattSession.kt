/*
 * Drives one Bluetooth LE GATT link to a device through blocking calls that poll a shared state
 * field every 10 ms, while the Android GATT callback advances that field as events arrive. A
 * caller is expected to go through connect (which also negotiates the MTU), then discoverServices,
 * services and verifyCharacteristics, then enableNotifications, after which write and the peek and
 * take methods carry data. Incoming notifications are appended to a byte queue that the take
 * methods drain. Writes are paced one at a time by a mutex that the write callback unlocks.
 * Failures and timeouts surface as StarIO10 exceptions or a plain Exception, and disconnect tears
 * the link down and empties the queue.
 */
package com.starmicronics.stario10.internal.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Range
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import util.ByteQueue
import util.Stopwatch
import kotlinx.coroutines.sync.Mutex
import log.Logger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds at most one BluetoothGatt handle at a time; connect creates it, and disconnect or a failed
 * attempt drops it back to null.
 */
@SuppressLint("MissingPermission")
internal class GattSession(private val device: BluetoothDevice, private val context: Context) {

    private var gatt: BluetoothGatt? = null
    /**
     * Filled by the notification callbacks, read by the peek and take methods, and cleared by
     * disconnect.
     */
    private val queue: ByteQueue = ByteQueue()
    /**
     * Handshake between the blocking methods and the callback: a caller sets a waiting state,
     * calls into BluetoothGatt, then sleeps until a callback moves it on. disconnect compares it
     * by enum order, so every state declared from STATE_CONNECTED onward counts as connected.
     */
    @Volatile
    private var state = ConnectionState.STATE_UNKNOWN
    /**
     * Together with notifyListIndex this forms the cursor of the descriptor-write chain:
     * enableNotifications writes entry 0, and each onDescriptorWrite moves on to the next entry.
     */
    private var notifyCharacteristics = ArrayList<BluetoothGattCharacteristic>()
    private var notifyListIndex = 0
    private val mutex: Mutex = Mutex()
    /**
     * Status reported by the last onCharacteristicWrite, which write checks against GATT_SUCCESS.
     */
    @Volatile
    private var writeStatus = 0
    /**
     * Set to true only by the bond receiver in waitForBond.
     */
    @Volatile
    var bonded: Boolean = false
    /**
     * Starts at 251; after a successful MTU exchange it holds the payload size computed in
     * onMtuChanged rather than the raw MTU.
     */
    @Volatile
    var mtu: Int = 251

    fun peekBytes(length: Int): List<Byte> {
        return queue.peek(length).toList()
    }

    fun takeBytes(length: Int): List<Byte> {
        return queue.take(length).toList()
    }

    fun takeBytes(length: Range<Int>): List<Byte> {
        return queue.take(length).toList()
    }

    /**
     * Waits up to about 100 ms for the callback to report STATE_DISCONNECTED before closing the
     * handle, but only if the link had reached a connected state. Any exception is swallowed, and
     * the finally block always clears the handle and drops queued bytes.
     */
    fun disconnect() {
        try {
            val stopwatch = Stopwatch()
            stopwatch.start()
            val connected = state >= ConnectionState.STATE_CONNECTED
            // Setting this first makes onConnectionStateChange report STATE_DISCONNECTED instead
            // of STATE_RETRY_CONNECT.
            state = ConnectionState.STATE_WAITING_DISCONNECT
            gatt?.disconnect()

            while (connected && state != ConnectionState.STATE_DISCONNECTED && 100L >= stopwatch.elapsed())
                Thread.sleep(10)

            gatt?.close()
        } catch (_: Exception) {
        } finally {
            gatt = null
            queue.clear()
        }
    }

    /**
     * timeout is in milliseconds and covers every retry plus the MTU exchange, since one stopwatch
     * runs for the whole call. For example, with a timeout of 5000, two attempts that each fail
     * after 1.5 s, plus two 1 s pauses, use it all, so the third attempt throws on its first
     * check.
     */
    fun connect(timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()

        while (true) {
            state = ConnectionState.STATE_WAITING_CONNECT
            // autoConnect is false and the transport is forced to LE; callback receives every
            // event for this handle.
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)

            while (state == ConnectionState.STATE_WAITING_CONNECT) {
                if (timeout < stopwatch.elapsed()) {
                    val exception = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.value)
                    Logger.of(this).log { Logger.describe(exception) }
                    throw exception
                }
                Thread.sleep(10)
            }
            if (state == ConnectionState.STATE_CONNECTED)
                break

            // Connection attempt failed; release the handle and try again
            gatt?.disconnect()
            gatt?.close()
            gatt = null
            Thread.sleep(1000L)
        }

        Thread.sleep(100L)

        // Only a successful onMtuChanged ends the wait below; a failed exchange leaves the state
        // unchanged until the timeout throws.
        gatt?.requestMtu(251)
        while (state != ConnectionState.STATE_MTU_CHANGED) {
            if (timeout < stopwatch.elapsed()) {
                gatt?.close()

                val exception = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.value)
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }
            Thread.sleep(10)
        }
    }

    /**
     * Uses its own stopwatch, so this timeout is separate from connect's; only a successful
     * onServicesDiscovered ends the wait.
     */
    fun discoverServices(timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        gatt?.discoverServices()

        while (state != ConnectionState.STATE_SERVICE_DISCOVERED) {
            if (timeout < stopwatch.elapsed()) {
                val exception = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.value)
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }
            Thread.sleep(10)
        }
    }

    /**
     * Null while no handle is held, as before connect or after disconnect.
     */
    fun services(): List<BluetoothGattService>? {
        return gatt?.services
    }

    /**
     * Throws a plain Exception at the first UUID the service lacks; an empty list passes and only
     * sets the state.
     */
    fun verifyCharacteristics(
        characteristicUUIDs: List<UUID>,
        service: BluetoothGattService
    ) {
        characteristicUUIDs.forEach { uuid ->
            if (service.characteristics.none { uuid == it.uuid })
                throw Exception()
        }
        state = ConnectionState.STATE_CHARACTERISTIC_DISCOVERED
    }

    /**
     * Descriptor writes are chained with one in flight at a time: this call writes the first, and
     * onDescriptorWrite starts each next one, setting STATE_DESCRIPTION_WRITTEN after the last.
     * With three characteristics the index goes 0, 1, 2, then 3, and the loop returns. An empty
     * list writes nothing and leaves the state as it was.
     */
    fun enableNotifications(characteristicList: ArrayList<BluetoothGattCharacteristic>, device: BluetoothDevice, timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        notifyCharacteristics = characteristicList

        if (characteristicList.isNotEmpty()) {
            state = ConnectionState.STATE_CHARACTERISTIC_DISCOVERED
            notifyListIndex = 0
            enableNotification(gatt, notifyCharacteristics[0])
        }

        while (true) {
            // Time spent waiting for pairing does not count against the timeout
            if (device.bondState == BluetoothDevice.BOND_BONDING) {
                stopwatch.pause()
                waitForBond(context, device)
                stopwatch.resume()
            }

            if (state == ConnectionState.STATE_DESCRIPTION_WRITTEN)
                return

            // Set by onDescriptorWrite; reported as a not-paired error rather than a plain
            // timeout.
            if (state == ConnectionState.STATE_AUTH_FAIL) {
                val exception = StarIO10IllegalHostDeviceStateException(
                    StarIO10ErrorMessage.BluetoothLeDeviceIsNotPaired.value,
                    StarIO10ErrorCode.BluetoothLeDeviceIsNotPaired,
                )
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }

            if (timeout < stopwatch.elapsed()) {
                val exception = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.value)
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }
            Thread.sleep(10)
        }
    }

    /**
     * tryLock is polled until the mutex is free, and the lock is then held until
     * onCharacteristicWrite unlocks it, so the second loop waits for the write's outcome. Both
     * waits share one timeout and throw a plain Exception, and a non-success status from the
     * callback also throws.
     */
    fun write(data: List<Byte>, characteristic: BluetoothGattCharacteristic, writeType: Int, timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        while (true) {
            if (mutex.tryLock())
                break
            if (timeout < stopwatch.elapsed())
                throw Exception()
            Thread.sleep(10)
        }
        writeStatus = 0

        // Android 13 and later take the bytes and write type as arguments; older versions read
        // them from the characteristic object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt?.writeCharacteristic(characteristic, data.toByteArray(), writeType)
        } else {
            characteristic.value = data.toByteArray()
            characteristic.writeType = writeType
            gatt?.writeCharacteristic(characteristic)
        }

        // The lock is released by onCharacteristicWrite, or here when no callback arrives in time
        while (mutex.isLocked) {
            if (timeout < stopwatch.elapsed()) {
                if (mutex.isLocked) mutex.unlock()
                throw Exception()
            }
            Thread.sleep(10)
        }

        if (writeStatus != BluetoothGatt.GATT_SUCCESS)
            throw Exception()
    }

    /**
     * Turns on local delivery for the characteristic, then writes the enable value into its
     * CLIENT_CONFIG_UUID descriptor; the outcome arrives in onDescriptorWrite, which drives the
     * chain.
     */
    private fun enableNotification(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic) {
        gatt?.setCharacteristicNotification(characteristic, true)

        val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID)
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt?.writeDescriptor(descriptor)
    }

    /**
     * The receiver is registered before the bond state is read, so a change between the two is not
     * lost. The loop has no timeout of its own and ends only when a broadcast reports BOND_BONDED,
     * which also sets bonded, or BOND_NONE, which throws the not-paired error.
     */
    private fun waitForBond(context: Context, device: BluetoothDevice) {
        val bondFailed = AtomicBoolean(false)
        val bondDone = AtomicBoolean(false)

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    return
                val changed = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (changed?.address != device.address)
                    return

                // Intermediate states such as BOND_BONDING are ignored; the receiver unregisters
                // itself on either final state.
                when (intent?.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) ?: BluetoothDevice.BOND_NONE) {
                    BluetoothDevice.BOND_NONE -> {
                        context?.unregisterReceiver(this)
                        bondFailed.set(true)
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        bonded = true
                        context?.unregisterReceiver(this)
                        bondDone.set(true)
                    }
                    else -> {
                    }
                }
            }
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))

        val bondState = device.bondState
        if (bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDED) {
            if (bondState == BluetoothDevice.BOND_BONDED)
                bonded = true
            try {
                context.unregisterReceiver(receiver)
            } catch (_: IllegalArgumentException) {
            }
            return
        }

        while (true) {
            if (bondDone.get())
                return
            if (bondFailed.get()) {
                val exception = StarIO10IllegalHostDeviceStateException(
                    StarIO10ErrorMessage.BluetoothLeDeviceIsNotPaired.value,
                    StarIO10ErrorCode.BluetoothLeDeviceIsNotPaired,
                )
                Logger.of(this).log { Logger.describe(exception) }
                throw exception
            }
            Thread.sleep(10)
        }
    }

    /**
     * Its methods are invoked by the Bluetooth stack, not by the blocking methods, and talk to
     * them only through state, mtu, writeStatus, the mutex and the queue.
     */
    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            // Status 133 ends connect's wait the same way as an unrequested drop, so connect
            // starts a new attempt.
            if (status == 133) {
                this@GattSession.state = ConnectionState.STATE_RETRY_CONNECT
                return
            }

            when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // A drop that disconnect did not request becomes STATE_RETRY_CONNECT, which
                    // ends connect's wait and triggers a new attempt.
                    state = if (state == ConnectionState.STATE_WAITING_DISCONNECT)
                        ConnectionState.STATE_DISCONNECTED
                    else
                        ConnectionState.STATE_RETRY_CONNECT
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    this@GattSession.state = ConnectionState.STATE_CONNECTED
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Usable payload size derived from the negotiated MTU, depending on the OS version
                this@GattSession.mtu = when {
                    Build.VERSION.SDK_INT >= 34 -> mtu - 5
                    else -> mtu - 3
                }

                // With a negotiated MTU of 251 this gives 246 on SDK 34 and later, 248 on SDK 33,
                // and 243 on SDK 32 and earlier.
                this@GattSession.mtu = when {
                    Build.VERSION.SDK_INT <= 32 -> this@GattSession.mtu - 5
                    else -> this@GattSession.mtu
                }

                this@GattSession.state = ConnectionState.STATE_MTU_CHANGED
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)

            if (status == BluetoothGatt.GATT_SUCCESS) {
                this@GattSession.state = ConnectionState.STATE_SERVICE_DISCOVERED
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)

            // Status 137 is treated as an authentication failure
            if (status == 137) {
                this@GattSession.state = ConnectionState.STATE_AUTH_FAIL
                return
            }
            if (status != BluetoothGatt.GATT_SUCCESS)
                return

            // Each completed write advances to the next characteristic; after the last one, the
            // state tells enableNotifications to return.
            notifyListIndex += 1
            if (notifyListIndex < notifyCharacteristics.size)
                enableNotification(gatt, notifyCharacteristics[notifyListIndex])
            else
                this@GattSession.state = ConnectionState.STATE_DESCRIPTION_WRITTEN
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)

            // Stored before unlocking, so write reads this status once it sees the mutex free.
            writeStatus = status
            if (mutex.isLocked) mutex.unlock()
        }

        // Receives the notified bytes as an argument and appends them to the queue for the take
        // methods.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            super.onCharacteristicChanged(gatt, characteristic, value)
            queue.add(value.toList())
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            // On Android 13 and later this overload adds nothing, leaving the queueing to the
            // overload that receives the value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                super.onCharacteristicChanged(gatt, characteristic)

                val value = characteristic?.value
                val uuid = characteristic?.uuid

                if (value != null && uuid != null) {
                    queue.add(value.toList())
                }
            }
        }
    }

    companion object {
        /**
         * Descriptor that enableNotification writes with ENABLE_NOTIFICATION_VALUE.
         */
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * Declaration order matters: disconnect treats every state from STATE_CONNECTED onward as
         * connected, so reordering changes whether it waits.
         */
        enum class ConnectionState {
            STATE_UNKNOWN,
            STATE_WAITING_CONNECT,
            STATE_RETRY_CONNECT,
            STATE_CONNECTED,
            STATE_MTU_CHANGED,
            STATE_SERVICE_DISCOVERED,
            STATE_CHARACTERISTIC_DISCOVERED,
            STATE_DESCRIPTION_WRITTEN,
            STATE_WAITING_DISCONNECT,
            STATE_DISCONNECTED,
            STATE_AUTH_FAIL
        }
    }
}
