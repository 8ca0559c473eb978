/*
 * Stand-in for the StarIO10 SDK's StarIO10InvalidOperationException (the SDK is not served by
 * the registry this project builds from), in the form of the SDK's other exceptions the app has
 * copies of.
 */
package com.starmicronics.stario10

class StarIO10InvalidOperationException : StarIO10Exception {
    constructor(message: String) : super(message)

    constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
