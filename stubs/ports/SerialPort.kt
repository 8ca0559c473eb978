/*
 * Stand-in for the StarIO10 SDK's serial (Bluetooth classic) printer port (the SDK is not served
 * by the registry this project builds from). The app opens no such port itself; this names the
 * kind so that a connection can be chosen for it.
 */
package ports

import bluetooth.port.BasePort

abstract class SerialPort(identifier: String) : BasePort(identifier)
