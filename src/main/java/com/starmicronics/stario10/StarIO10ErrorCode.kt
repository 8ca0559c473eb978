/*
 * Lists the numeric error codes carried by StarIO10Exception. None(0) is the default.
 */
package com.starmicronics.stario10

enum class StarIO10ErrorCode(val value: Int) {
    /**
     * Values are grouped by thousands: 1000s device state, 2000s interface availability, 3000s
     * spooler, 4000s password, 5000 JSON, 6000s StarConfiguration, 7000 template and 8000s server.
     */
    None(0),
    DeviceHasError(1000),
    PrinterHoldingPaper(1001),
    PrintingTimeout(1002),
    BluetoothUnavailable(2000),
    NetworkUnavailable(2001),
    UsbUnavailable(2002),
    BluetoothLeDeviceIsNotPaired(2003),
    SpoolerIsDisabled(3000),
    SpoolerBufferIsNotEnough(3001),
    SpoolerJobIdNotExists(3002),
    InvalidPassword(4000),
    NeedToChangePassword(4001),
    JsonFormatError(5000),
    StarConfigurationFormatError(6000),
    StarConfigurationParameterError(6001),
    StarConfigurationSpecifiedFileError(6002),
    InvalidTemplate(7000),
    CouldNotConnectToServer(8000),
    ServerUrlError(8001),
    ServerRequestParameterError(8002),
    ServerAuthenticationError(8003);

    companion object {}
}
