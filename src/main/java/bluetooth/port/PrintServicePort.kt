/*
 * Bluetooth port fixed to the print service UUIDs, adding no behaviour.
 */
package bluetooth.port

import android.content.Context

import com.starmicronics.stario10.internal.rawport.a_2

class PrintServicePort(identifier: String, context: Context) : BluetoothPort(
        a_2.PrintService, identifier, context) {

}
