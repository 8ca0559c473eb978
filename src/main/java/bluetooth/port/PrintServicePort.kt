/*
 * Bluetooth port fixed to the print service UUIDs, adding no behaviour.
 */
package bluetooth.port

import android.content.Context

import com.starmicronics.stario10.internal.rawport.BleServiceType

class PrintServicePort(identifier: String, context: Context) : BluetoothPort(
        BleServiceType.PrintService, identifier, context) {

}
