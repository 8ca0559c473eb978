/*
 * Finds attached USB devices through UsbDeviceHelper. findDevice returns the first device whose
 * vendor and product ids both match, or null when none matches or the list itself is null.
 */
package app.printer.tag2

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Build

import androidx.annotation.RequiresApi

import com.blankj.utilcode.util.Utils

import io.UsbDeviceHelper

class UsbDeviceFinder {
    fun listDevices(context: Context): List<UsbDevice>? = UsbDeviceHelper.getUsbDevices(context)


    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    fun findDevice(vid: Int, pid: Int): UsbDevice? {
        val context = Utils.getApp()
        return listDevices(context)?.firstOrNull { it.vendorId == vid && it.productId == pid }
    }
}
