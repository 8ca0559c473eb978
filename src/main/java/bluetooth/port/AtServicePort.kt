/*
 * Bluetooth port fixed to the AT service UUIDs, adding no behaviour.
 */
package bluetooth.port

import android.content.Context

import com.starmicronics.stario10.internal.rawport.a_2

class AtServicePort(identifier: String, context: Context) : BluetoothPort(
        a_2.ATService, identifier, context) {

}
