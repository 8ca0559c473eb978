/*
 * Stand-in for the StarIO10 SDK's internal error-message table (the SDK is not served by the
 * registry this project builds from): the message each StarIO10 exception is raised with, for the
 * errors the app's copies of SDK code raise.
 */
package com.starmicronics.stario10.internal

enum class StarIO10ErrorMessage(val value: String) {
    AlreadyOpened("The printer is already open."),
    BadResponseFromDevice("Bad response from the device."),
    BluetoothLeDeviceIsNotPaired("The Bluetooth LE device is not paired."),
    BluetoothUnavailable("Bluetooth is unavailable."),
    DeviceNotFound("Device not found."),
    DeviceNotFoundCallClose("Device not found. Call close."),
    InterfaceIsNotSpecified("No interface is specified."),
    InvalidIdentifier("Invalid identifier."),
    NetworkUnavailable("The network is unavailable."),
    NotOpened("The printer is not open."),
    NotSupportedInterface("The interface is not supported."),
    NotSupportedModel("The model is not supported."),
    OpenFailed("Open failed."),
    RequestTimedOut("The request timed out."),
    TheDeviceIsInUseByAnotherHost("The device is in use by another host."),
    UsbUnavailable("USB is unavailable."),
    WriteFailed("Write failed.");

    fun message(): String = value

    companion object {
        fun unknownMessage(): String = "Unknown error."
    }
}
