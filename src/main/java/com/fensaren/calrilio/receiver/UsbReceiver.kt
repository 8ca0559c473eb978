/*
 * Whenever any broadcast arrives, asks the user for USB access to each attached device with vendor
 * ID 0x0519 that the app cannot yet use.
 */
package com.fensaren.calrilio.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager

class UsbReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        usbManager.deviceList.entries.forEach { (_, device) ->
            if (device.vendorId == 0x0519 && !usbManager.hasPermission(device)) {
                // The system broadcasts this action back once the user answers. Request code 0 and
                // the same action make every device reuse one PendingIntent.
                val permissionIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("com.fensaren.calrilio"),
                    PendingIntent.FLAG_IMMUTABLE
                )

                usbManager.requestPermission(device, permissionIntent)
            }
        }
    }
}
