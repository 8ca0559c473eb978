/*
 * Exception for an unsupported printer model, with an optional error code.
 */
package com.starmicronics.stario10

class StarIO10UnsupportedModelException : StarIO10Exception {
    constructor(message: String) : super(message)

    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
