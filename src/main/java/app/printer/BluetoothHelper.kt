package app.printer

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/**
 * The lint check is off for the whole object, so permission checks must be done by hand, as
 * getBondedDevices does.
 */
@SuppressLint("MissingPermission")
object BluetoothHelper {

    private var adapter: BluetoothAdapter? = null

    val bluetoothAdapter: BluetoothAdapter?
        get() {
            return adapter
        }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAndroid12Plus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * Returns null if permission is missing, there is no adapter, or Bluetooth is off.
     */
    fun getBondedDevices(): Set<BluetoothDevice>? {
        return if (hasConnectPermission()) {
            if (refreshAdapter()) {
                adapter?.bondedDevices
            } else {
                null
            }
        } else {
            return null
        }
    }

    // Below Android 12 no runtime Bluetooth permission is required.
    fun hasConnectPermission(): Boolean {
        return if (!isAndroid12Plus()) {
            true
        } else {
            // On Android 12 and above, reading bonded devices needs BLUETOOTH_CONNECT; a grant of
            // BLUETOOTH_SCAN alone does not count.
            ContextCompat.checkSelfPermission(
                Utils.getApp(),
                Manifest.permission.BLUETOOTH_CONNECT,
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Re-reads the adapter on every call so bluetoothAdapter reflects it; false when there is no adapter
     * or it is disabled.
     */
    fun refreshAdapter(): Boolean {
        val manager =
            (Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE)) as BluetoothManager

        adapter = manager.adapter
        return adapter?.isEnabled == true
    }
}
