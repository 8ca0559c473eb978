/*
 * Base exception for the StarIO10 errors, carrying an errorCode that subclasses set through the
 * two-argument constructor.
 */
package com.starmicronics.stario10

open class StarIO10Exception : Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode): super(message) {
        this.errorCode = errorCode
    }

    /**
     * Callers can read errorCode, but only code in this module can set it, and it defaults to
     * None.
     */
    var errorCode: StarIO10ErrorCode = StarIO10ErrorCode.None
        internal set;

    override fun toString(): String {
        // Appends the code name, for example "…: Timed out errorCode: PrintingTimeout".
        return String.format("%s errorCode: %s", super.toString(), this.errorCode.name)
    }
}
