package com.starmicronics.stario10

import printer.model.PrinterInfo

/**
 * An exception for a printer that cannot print.
 *
 * @property [status] Status passed with the error, if any.
 */

class StarIO10UnprintableException : StarIO10Exception {
    /**
     * Only this module can set it, and it stays null unless the full constructor was given a
     * status.
     */
    var status: PrinterInfo? = null
        internal set

    constructor(message: String) : super(message)

    /**
     * Defaults make errorCode None and status null when omitted.
     */
    constructor(
        message: String,
        errorCode: StarIO10ErrorCode = StarIO10ErrorCode.None,
        status: PrinterInfo? = null
    ) : this(message) {
        this.errorCode = errorCode
        this.status = status
    }
}
