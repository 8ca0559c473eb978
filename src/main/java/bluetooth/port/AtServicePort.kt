/*
 * Bluetooth port fixed to the AT service UUIDs, adding no behaviour.
 */
package bluetooth.port

import android.content.Context

import com.starmicronics.stario10.internal.rawport.BleServiceType

class AtServicePort(identifier: String, context: Context) : BluetoothPort(
        BleServiceType.ATService, identifier, context) {

}
