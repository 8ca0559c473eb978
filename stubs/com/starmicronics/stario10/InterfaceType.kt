/*
 * Stand-in for Star Micronics' StarIO10 SDK class com.starmicronics.stario10.InterfaceType (the SDK
 * is not served by the registry this project builds from): the links a Star printer can be
 * reached over, as the app's code names them.
 */
package com.starmicronics.stario10

enum class InterfaceType {
    Unknown,
    Lan,
    Bluetooth,
    BluetoothLE,
    Usb,
}
