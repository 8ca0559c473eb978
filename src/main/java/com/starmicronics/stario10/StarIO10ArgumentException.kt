/*
 * Argument-error StarIO10Exception; without an error code, errorCode stays None.
 */
package com.starmicronics.stario10

class StarIO10ArgumentException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode): super(message) {
        this.errorCode = errorCode
    }
}
