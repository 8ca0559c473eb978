/*
 * StarIO10Exception for a host device that can't reach the printer: its network, USB or
 * Bluetooth is unavailable, or a Bluetooth LE device is not paired.
 */
package com.starmicronics.stario10

class StarIO10IllegalHostDeviceStateException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode): super(message) {
        this.errorCode = errorCode
    }
}
