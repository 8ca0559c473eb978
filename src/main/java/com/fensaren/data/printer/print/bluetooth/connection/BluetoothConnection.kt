/*
 * Opens an RFCOMM link to one Bluetooth printer on the serial port UUID and passes the socket's
 * input and output streams to the base connection. connect builds a socket only while isConnected
 * is false, and disconnect closes it and unregisters the status receiver set up at construction.
 * That receiver only logs, while the headset proxy listener calls reconnect when the headset
 * profile service disconnects.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

import app.printer.BluetoothHelper
import ui.AppLogger

import java.io.IOException
import java.net.ConnectException
import java.util.UUID

@SuppressLint("MissingPermission")
class BluetoothConnection(private val device: BluetoothDevice?) :
    BasePrinterConnection() {
    /**
     * Non-null only between a successful connect and either disconnect or a failed connect;
     * isConnected relies on it.
     */
    var socket: BluetoothSocket? = null

    override fun disconnect(): BasePrinterConnection {
        // With no socket only the receiver is released, so a second call has no further effect.
        if (this.socket != null) {

            try {
                socket?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this.socket = null
        }
        // Registration happens only in init, so once this runs the instance gets no status
        // broadcasts again, even if connect is called later.
        try {
            Utils.getApp().unregisterReceiver(statusReceiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }

        return this
    }

    @Throws(ConnectException::class)
    override fun connect(
        onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?
    ): BasePrinterConnection {
        // An already open link is reused: onSuccess runs and no new socket is made.
        if (this.isConnected()) {
            onSuccess?.invoke()
        } else {
            // Thrown before onFailure could run, so for a missing device callers get only the
            // exception.
            if (device == null) {
                throw ConnectException("Bluetooth device is not connected.")
            }

            // An active discovery scan slows down an RFCOMM connection, so it is stopped first;
            // the step is skipped when the helper has no adapter.
            BluetoothHelper.bluetoothAdapter?.cancelDiscovery()

            try {
                this.socket = device.createInsecureRfcommSocketToServiceRecord(this.serviceUuid)
                this.socket!!.connect()
                this.setOutputStream(socket!!.outputStream)
                this.setInputStream(socket!!.inputStream)
                this.write(ByteArray(0))
                onSuccess?.invoke()
            } catch (e: IOException) {
                // On any IOException from the steps above, the socket and both streams are cleared
                // so isConnected reads false. onFailure runs first and the ConnectException is
                // then thrown as well, so callers see both.
                e.printStackTrace()
                AppLogger.log("bluetooth connect----${e.cause}----${e.message}")
                try {
                    this.socket?.close()
                } catch (closeError: IOException) {
                    closeError.printStackTrace()
                }
                this.socket = null
                this.setOutputStream(null)
                this.setInputStream(null)
                onFailure?.invoke()
                throw ConnectException("Unable to connect to bluetooth device.")
            }
        }

        return this
    }

    override fun isConnected(): Boolean {
        return this.socket != null && this.socket!!.isConnected && super.isConnected()
    }

    /**
     * Nested rather than inner, so it holds no reference to the connection and can only log.
     */
    class BluetoothStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                LogUtils.i("serviceListener Connected from HFP profile")
            } else if (action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                LogUtils.i("serviceListener Disconnected from HFP profile")
            }
        }
    }

    // Serial Port Profile UUID
    private val serviceUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Read at construction before init runs, because Kotlin initializes properties and init blocks
     * in declaration order; init depends on this property and on statusReceiver.
     */
    internal val bluetoothManager: BluetoothManager =
        Utils.getApp()
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Null when the device has no Bluetooth adapter, in which case connectHfpProfile does nothing.
     */
    internal val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter

    fun connectHfpProfile(listener: BluetoothProfile.ServiceListener) {
        bluetoothAdapter?.getProfileProxy(
            Utils.getApp(), listener, BluetoothProfile.HEADSET
        )
    }

    private val statusReceiver: BroadcastReceiver = BluetoothStatusReceiver()

    /**
     * Every instance requests a headset proxy and registers a receiver on the app context. Only
     * disconnect unregisters it.
     */
    init {
        connectHfpProfile(object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                LogUtils.i("serviceListener Connected to HFP profile")
            }

            override fun onServiceDisconnected(profile: Int) {
                LogUtils.i("serviceListener Disconnected from HFP profile")
                reconnect()
            }
        })

        val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        // The overload taking an export flag exists only from API 33; earlier versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Utils.getApp().registerReceiver(
                statusReceiver, filter, Context.RECEIVER_EXPORTED
            )
        } else {
            Utils.getApp().registerReceiver(
                statusReceiver, filter
            )
        }
    }
}
