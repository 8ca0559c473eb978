/*
 * Stand-in for the StarIO10 SDK's choice of the GATT service a Bluetooth LE printer link goes
 * through (the SDK is not served by the registry this project builds from): the print service or
 * the AT (settings) service, as bluetooth.port.BluetoothPort picks its UUIDs by them.
 */
package com.starmicronics.stario10.internal.rawport

enum class BleServiceType {
    PrintService,
    ATService,
}
