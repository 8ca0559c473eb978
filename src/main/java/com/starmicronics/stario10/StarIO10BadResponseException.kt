/*
 * StarIO10Exception for bad responses; errorCode stays None unless the second constructor is used.
 */
package com.starmicronics.stario10

class StarIO10BadResponseException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode): super(message) {
        this.errorCode = errorCode
    }
}
