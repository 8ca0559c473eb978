/*
 * Finds attached USB devices that declare the standard printer class 7, either on the device
 * itself or on any of its interfaces, and asks the system for permission to use them.
 * ensureUsbPermission checks one given device, or else scans with findPrinterDevices and requests
 * permission for every device lacking it. Its result reflects only permission already held,
 * because any grant arrives later through the broadcast set up in requestUsbPermission.
 */
package app.printer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object UsbPrinterHelper {

    //检测是否已授权，没有授权则弹出授权窗口
    fun ensureUsbPermission(context: Context, device: UsbDevice? = null, deviceId: Int? = null): Boolean {
        // When a device is passed, deviceId is ignored and only that device is checked.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        if (device != null) {
            return if (usbManager.hasPermission(device)) {
                // 已有权限
                true
            } else {
                // 请求权限
                requestUsbPermission(context,usbManager,device)
                false
            }
        }

        val devices: List<UsbDevice> = findPrinterDevices(
            context = context,
            deviceId = deviceId
        )

        // When no matching printer is attached, the result is false and no request is shown.
        if (devices.isEmpty()) {
            return false
        }

        // The loop continues past a missing permission so every device gets a request; one
        // unpermitted device makes the result false.
        var hasPermission = true
        for (usbDevice in devices) {
            if (usbManager.hasPermission(usbDevice)) {
                // 已有权限
            } else {
                // 请求权限
                hasPermission = false
                requestUsbPermission(context,usbManager,usbDevice)
            }
        }
        return hasPermission
    }

    //查找当前已插入的usb打印机
    fun findPrinterDevices(context: Context,deviceId: Int? = null): List<UsbDevice> {
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = mutableListOf<UsbDevice>()
        for (device in manager.deviceList.values) {
            if (!isPrinterDevice(device)) continue
            // deviceId is compared against vendorId.
            if (deviceId != null && device.vendorId != deviceId) continue
            devices.add(device)
        }
        return devices
    }

    fun hasUsbPermission(context: Context,device: UsbDevice): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        return usbManager.hasPermission(device)
    }

    fun isPrinterDevice(device: UsbDevice): Boolean {
        if (device.deviceClass == 7) return true
        for (i in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(i)
            if (usbInterface.interfaceClass == 7) return true
        }
        return false
    }

    fun requestUsbPermission(context: Context,usbManager: UsbManager,device: UsbDevice) {
        val intent = Intent("com.fensaren.calrilio")
        // Request code 0 with FLAG_UPDATE_CURRENT means every request reuses the same
        // PendingIntent, whose broadcast carries only the action string.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        usbManager.requestPermission(device, pendingIntent)
    }
}
