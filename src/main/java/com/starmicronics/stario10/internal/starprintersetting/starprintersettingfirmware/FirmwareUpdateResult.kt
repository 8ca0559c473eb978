/*
 * Plain, unserialized outcome of a firmware update: success or one error category.
 */
package com.starmicronics.stario10.internal.starprintersetting.starprintersettingfirmware

internal enum class FirmwareUpdateResult {
    Success,
    NetworkError,
    CommunicationError,
    RequestError,
    AuthenticationError
}
