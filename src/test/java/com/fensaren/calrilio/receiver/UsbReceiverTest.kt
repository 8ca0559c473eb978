package com.fensaren.calrilio.receiver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.test.core.app.ApplicationProvider
import com.fensaren.calrilio.start.CalriLioTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The USB receiver: on a USB broadcast it asks for permission for each attached printer of vendor
 * 0x0519 that the app may not use yet, and for no other device.
 */
@RunWith(CalriLioTestRunner::class)
@Config(shadows = [UsbReceiverTest.PermissionRecordingUsbManager::class])
class UsbReceiverTest {

    /** Robolectric's UsbManager, which also keeps the permission requests the app makes. */
    @Implements(UsbManager::class)
    class PermissionRecordingUsbManager : ShadowUsbManager() {
        @Implementation
        fun requestPermission(device: UsbDevice, pendingIntent: PendingIntent) {
            requested.add(device.deviceName)
        }

        companion object {
            val requested = mutableListOf<String>()
        }
    }

    private val app: Context = ApplicationProvider.getApplicationContext()
    private val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager

    /** The reader of a device's serial number (a hidden interface), which no test here reads. */
    @Suppress("UNCHECKED_CAST")
    private val serialReader = Class.forName("android.hardware.usb.IUsbSerialReader") as Class<Any>

    private fun device(name: String, vendorId: Int): UsbDevice = ReflectionHelpers.callConstructor(
        UsbDevice::class.java,
        ClassParameter.from(String::class.java, name),
        ClassParameter.from(Int::class.javaPrimitiveType!!, vendorId),
        ClassParameter.from(Int::class.javaPrimitiveType!!, 0x0001),
        ClassParameter.from(Int::class.javaPrimitiveType!!, 7),
        ClassParameter.from(Int::class.javaPrimitiveType!!, 1),
        ClassParameter.from(Int::class.javaPrimitiveType!!, 2),
        ClassParameter.from(String::class.java, "maker"),
        ClassParameter.from(String::class.java, "printer"),
        ClassParameter.from(String::class.java, "1.0"),
        ClassParameter.from(Array<UsbConfiguration>::class.java, emptyArray<UsbConfiguration>()),
        ClassParameter(serialReader, java.lang.reflect.Proxy.newProxyInstance(serialReader.classLoader, arrayOf(serialReader)) { _, _, _ -> null }),
        ClassParameter.from(Boolean::class.javaPrimitiveType!!, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType!!, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType!!, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType!!, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType!!, false),
    )

    @After
    fun forgetTheRequests() {
        PermissionRecordingUsbManager.requested.clear()
    }

    @Test
    fun permissionIsAskedOnlyForTheVendorsPrintersNotYetAllowed() {
        val usb = shadowOf(usbManager)
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x0519), false)
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x0519), true)
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x04b8), false)

        UsbReceiver().onReceive(app, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        assertEquals(listOf("/dev/bus/usb/001/002"), PermissionRecordingUsbManager.requested)

        // Once the printer is allowed, a later broadcast asks for nothing.
        PermissionRecordingUsbManager.requested.clear()
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x0519), true)
        UsbReceiver().onReceive(app, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        assertEquals(emptyList<String>(), PermissionRecordingUsbManager.requested)
    }
}
